package com.fennolor.art.studio.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import cas.man.suit.photo.editor.R;

import com.fennolor.art.studio.data.AppConfig;
import com.fennolor.art.studio.eraser.StickerInfo;
import com.fennolor.art.studio.eraser.StickerListener;
import com.fennolor.art.studio.fragment.StickerShopFragment;

import java.util.ArrayList;

/**
 * 샵 액티비티
 */

public class ShopActivity extends AppCompatActivity implements StickerListener {

    /**
     * Kept from onCreate so later callbacks can reach the fragment without a tag lookup; the tag
     * lookup is the fallback when this is null.
     */
    private StickerShopFragment shopFragment;

    //다운로드 완료 여부
    private boolean downloadCompleted;
    //선택된 스티커 썸네일
    private String selectedSticker;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_shop);

        Intent intent = getIntent();
        boolean isFrameShop = false;

        if(intent != null){
            // Defaults to false when the extra is absent, so the shop opens as a sticker shop
            // unless told otherwise.
            isFrameShop = getIntent().getBooleanExtra("is_frame_shop",false);
        }

        //프레그먼트 매니저를 통해 스티커 샵 프레그먼트를 얻어옴, 태그로 구분
        shopFragment = (StickerShopFragment)getSupportFragmentManager().findFragmentByTag("ShopFragmentTag");


        //스티커 샵 프래그먼트가 없다면
        if( shopFragment == null ) {
            //샵 프래그먼트 생성

            ArrayList typeList;

            // Only the third list differs between frame and sticker shops; the primary and
            // secondary lists are passed in both cases.
            if(isFrameShop){
                typeList = AppConfig.settings == null ? null : (ArrayList) AppConfig.settings.getPaths();
            }else{
                typeList = AppConfig.settings == null ? null : (ArrayList) AppConfig.settings.getNames();
            }

            // Built only when no fragment is found under the tag, so a recreated activity reuses
            // the existing fragment and its state instead of making a second one.
            shopFragment = StickerShopFragment.newInstance(isFrameShop, AppConfig.settings == null ? null : (ArrayList) AppConfig.settings.getPreviews(), AppConfig.settings == null ? null : (ArrayList) AppConfig.settings.getImages() , typeList);

            //리스너 설정
            shopFragment.setListener(new StickerShopFragment.ShopCallback() {
                @Override
                public void onClosed() {
                    // Closing from inside the fragment goes through the same path as a selection,
                    // so a result is set before the activity finishes.
                    dismissFragment(shopFragment);
                }
            });

            //프레그먼트 매니저 생성 후 프레그먼트 컨테이너에 등록, 태그를 참조해서 구분
            getSupportFragmentManager()
                    .beginTransaction()
                    .add(R.id.fml_shop_fragment_container, shopFragment, "ShopFragmentTag")
                    .commitAllowingStateLoss();
        }
        //샵 프래그먼트 보관소에 존재하는 경우
        else {
            //해당 프래그먼트를 화면에 붙임-> 기존상태 유지됨
            getSupportFragmentManager()
                    .beginTransaction()
                    .show(shopFragment)
                    .commitAllowingStateLoss();
        }

    }

    //프레그먼트 삭제
    private void dismissFragment(StickerShopFragment fragment){
        //프래그먼트를 삭제하고 선택된 스티커의 썸네일을 반환, 프레그먼트와 액티비티 종료
        getSupportFragmentManager()
                .beginTransaction()
                .remove(fragment)
                .commitAllowingStateLoss();

        // The result must be set before finish(), otherwise the caller never receives it.
        returnResult();
        finish();
    }

    //뒤로 가기 누를 경우 호출
    @Override
    public void onBackPressed(){
        //프레그먼트 매니저를 통해 스티커 샵 프레그먼트를 얻어옴, 태그로 구분
        StickerShopFragment stickerShopFragment = (StickerShopFragment)getSupportFragmentManager().findFragmentByTag("ShopFragmentTag");

        //프래그먼트가 살아있고 화면이 보여지고 있으면
        if( stickerShopFragment != null && stickerShopFragment.isVisible() ) {
            //자식 스티커 프레그먼트에 전달해서 처리하고 false 반환된 경우 종료
            if( !stickerShopFragment.onBackPressed() ) {
                //이벤트를 부모에 전달해서 일반 처리
                // 종료
                returnResult();
                // Reached only when the fragment did not consume the back press, so inner screens
                // are closed first and the activity closes last.
                super.onBackPressed();
            }
        }
        //그 외에는 결과를 반환하고 종료
        else {
            // With no visible fragment, back always sets the result and leaves.
            returnResult();
            super.onBackPressed();
        }
    }

    //호출 액티비티로 데이터 반환
   private void returnResult(){
        //다운로드가 완료됐거나 선택된 스티커가 있을 때만 결과 설정, 반드시 finish 호출 전에 수행
       if (downloadCompleted || (selectedSticker != null && !selectedSticker.equals(""))) {
           // Both extras are sent together; the sticker extra may be null when only a download
           // finished.
           setResult(Activity.RESULT_OK, new Intent()
                   .putExtra("is_use_sticker", selectedSticker)
                   .putExtra("is_download_completed", downloadCompleted));
       }
    }

   /**
    * Kind 1 only opens a preview and keeps the shop open; any other kind is a final pick that ends
    * the activity.
    */
   @Override
    public void onStickerSelected(StickerInfo stickerInfo, int position){
        //스티커 종류가 1일 경우 미리보기를 띄움
        if(stickerInfo.getKind() == 1) {
            //미리보기 보여주기
            if(shopFragment != null) {
                shopFragment.previewItem(position);
            }
            else {
                // Fallback for when the field is null; if no fragment is found under the tag
                // either, the preview is silently skipped.
                StickerShopFragment stickerShopFragment = (StickerShopFragment)getSupportFragmentManager().findFragmentByTag("ShopFragmentTag");
                if( stickerShopFragment != null ) {
                    stickerShopFragment.previewItem(position);
                }
            }
        }
        //그 외의 경우, 호출자에게 반환해줘야함
        else {

            //선택된 스티커 저장
            selectedSticker = stickerInfo.getThumbUrl();

            //프레그먼트 종료
            if(shopFragment != null) {
               // selectedSticker is assigned first so that returnResult, called inside
               // dismissFragment, sees it.
               dismissFragment(shopFragment);
            }
            else {
                // If no fragment exists under the tag, nothing is dismissed and the activity stays
                // open even though a sticker was chosen.
                StickerShopFragment stickerShopFragment = (StickerShopFragment)getSupportFragmentManager().findFragmentByTag("ShopFragmentTag");
                if( stickerShopFragment != null ) {
                    dismissFragment(stickerShopFragment);
                }
            }


        }
   }

    //n번째 스티커 팩 다운로드 완료
    @Override
    public void onPackDownloaded(int packIndex){
       // Set before forwarding, so even if no fragment is found the caller is still told a
       // download finished.
       downloadCompleted = true;

       if(shopFragment != null){
           shopFragment.refreshCurrentPageItem(packIndex);
       }else{
           StickerShopFragment stickerShopFragment = (StickerShopFragment)getSupportFragmentManager().findFragmentByTag("ShopFragmentTag");
           if(stickerShopFragment != null){
               stickerShopFragment.refreshCurrentPageItem(packIndex);
           }
       }
   }

   //스티커 팩 다운로드 완료 후 호출됨
    @Override
    public void onPackSelected(String packThumb){
        // Once set, this flag is never cleared, so any later exit returns RESULT_OK.
        downloadCompleted = true;

        if(shopFragment != null){
            shopFragment.markPagesPending(packThumb);
        }else{
            StickerShopFragment stickerShopFragment = (StickerShopFragment)getSupportFragmentManager().findFragmentByTag("ShopFragmentTag");
            if(stickerShopFragment != null){
                stickerShopFragment.markPagesPending(packThumb);
            }
        }
    }

    // A deleted pack changes the other tabs and the caller's lists as a download does.
    @Override
    public void onStickerDeleted(String packThumb){
        onPackSelected(packThumb);
    }


}
