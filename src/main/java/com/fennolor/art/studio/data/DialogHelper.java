/*
 * Builds an AlertDialog with a message and a positive button wired to the caller's listener, then
 * shows it right away. The Activity overload takes its button label from resources and is never
 * cancelable. It adds a negative button that only dismisses, unless modal is set. The Context
 * overload takes its own label and cancelability, and adds that negative button only when
 * hasNegButton is set.
 */
package com.fennolor.art.studio.data;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;

import cas.man.suit.photo.editor.R;

public class DialogHelper {

	public static void showDialog( Activity activity, String title, String msg, boolean modal, final DialogInterface.OnClickListener listener ) {

		AlertDialog.Builder builder = new AlertDialog.Builder( activity );

		builder.setTitle( title );
		builder.setMessage( msg );
		// Back presses and outside taps cannot close this dialog, so the user has to press one of
		// its buttons.
		builder.setCancelable( false ); 
		builder.setPositiveButton( R.string.positive_dialog_button, listener );

		if ( !modal ) {
			builder.setNegativeButton( R.string.negative_dialog_button, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					// Canceled.
				}

			} );
		}

		builder.show();

	}


	public static void showDialog( Context ctx, String title , String msg , String posButtonLabel , boolean cancelable , boolean hasNegButton , final DialogInterface.OnClickListener onClickPositive )
	{
		AlertDialog.Builder builder = new AlertDialog.Builder( ctx );

		// A null or empty title leaves the dialog without a title area.
		if( !TextUtils.isEmpty(title) )
			builder.setTitle( title );

		builder.setMessage( msg );
		builder.setCancelable( cancelable ); 
		builder.setPositiveButton( posButtonLabel , onClickPositive );

		if ( hasNegButton ) {
			builder.setNegativeButton( R.string.negative_dialog_button, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					// Canceled.
				} } );
		}

		builder.show();
	}
}
