/*
 * Loads the photos whose media-store ids arrive in the intent, lays them out as cells of a square
 * collage or as loose scrapbook photos, and saves the rendered square as a JPEG. The activity owns
 * the bitmaps and the option state (template, shape, gap, border). Its static cells() turns a
 * template into one polygon per photo, and both the layout icons and CollageView use it.
 * CollageView builds one CollageItem per bitmap whenever it gets a size or the template changes,
 * joins shared cell edges into draggable PointLines, and turns touches into moves, zooms,
 * rotations or separator drags. saveCollage redraws the same items through drawCollage onto an
 * export-sized bitmap, without the selection marks.
 */
package com.fennolor.art.studio.collage;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.drawable.NinePatchDrawable;
import android.media.MediaScannerConnection;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.SeekBar;
import android.widget.Toast;

import cas.man.suit.photo.editor.R;

import com.fennolor.art.studio.activity.SaveActivity;
import com.fennolor.art.studio.data.MediaUtils;
import com.fennolor.art.studio.shape.BaseDrawable;
import com.fennolor.art.studio.sticker.IconSelectAdapter;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.Set;

/**
 * Lays the photos picked in CollageFragment out in the cells of a square collage (or, for a
 * scrapbook, as tilted free photos) and saves the result to the save screen.
 */
public class CollageArtActivity extends AppCompatActivity {

    /**
     * Free-ratio cells keep their photo covering the whole cell: CollageItem clamps zoom and moves
     * while this is true.
     */
    public static boolean fillMode = true;

    /** Templates; each gives one PointF polygon per photo in CollageItem's layout coordinates. */
    static final int TEMPLATE_GRID = 0;
    static final int TEMPLATE_ROWS = 1;
    static final int TEMPLATE_COLUMNS = 2;
    static final int TEMPLATE_BIG_FIRST = 3;
    static final int TEMPLATE_SLANT = 4;

    /**
     * Touch states of CollageView: no gesture, moving a photo, two-finger zoom, dragging a
     * separator, and dragging the scrapbook end icon.
     */
    static final int MODE_NONE = 0;
    static final int MODE_DRAG = 1;
    static final int MODE_PINCH = 2;
    static final int MODE_LINE = 3;
    static final int MODE_HANDLE = 4;

    /**
     * Loaded photos in pick order. buildItems makes one item per entry, and a scrapbook removal
     * also drops the entry here, so a later rebuild leaves that photo out.
     */
    final ArrayList<Bitmap> bitmaps = new ArrayList<>();
    boolean isScrapBook;
    boolean isShape;
    /**
     * Templates offered for the photo count, in the order of the layout list. template is the one
     * in use and starts as the first entry.
     */
    int[] templates;
    int template;
    /**
     * Shape style index. buildItems gives it to new shape items, and the shape list copies it onto
     * every existing item.
     */
    int shapeIndex = 0;
    /** Gap between cells as a share of the collage side, set by the space bar. */
    float spaceRatio = 0.01f;
    CollageView collageView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_collage_art);
        Bundle extras = getIntent().getExtras();
        // Without extras or ids nothing is loaded, and the empty-list check below closes the
        // screen.
        long[] ids = extras == null ? null : extras.getLongArray("photo_id_list");
        int[] orientations = extras == null ? null : extras.getIntArray("photo_orientation_list");
        if (ids != null) {
            isScrapBook = extras.getBoolean("is_scrap_book");
            isShape = extras.getBoolean("is_shape");
            // The size bound is computed once from the photo count and reused for every load.
            int bound = MediaUtils.calculateCacheLimit(this, ids.length, 1500.0f);
            for (int i = 0; i < ids.length; i++) {
                // A missing or too-short orientation array falls back to 0 for the remaining
                // photos.
                int orientation = orientations != null && i < orientations.length ? orientations[i] : 0;
                Bitmap bitmap = MediaUtils.loadBitmapFromMediaStore(this, ids[i], orientation, bound, false);
                // Photos that fail to load are skipped, so bitmaps can hold fewer entries than
                // ids.
                if (bitmap != null) {
                    bitmaps.add(bitmap);
                }
            }
        }
        // The return after finish() keeps the rest of setup from running with nothing to lay out.
        if (bitmaps.isEmpty()) {
            Toast.makeText(this, R.string.collage_load_error, Toast.LENGTH_LONG).show();
            finish();
            return;
        }
        int count = bitmaps.size();
        // One photo gets only the grid, two get columns, rows and slant, and three or more get all
        // five. For example, two photos start in TEMPLATE_COLUMNS, side by side.
        templates = count == 1 ? new int[]{TEMPLATE_GRID}
                : count == 2 ? new int[]{TEMPLATE_COLUMNS, TEMPLATE_ROWS, TEMPLATE_SLANT}
                : new int[]{TEMPLATE_GRID, TEMPLATE_ROWS, TEMPLATE_COLUMNS, TEMPLATE_BIG_FIRST, TEMPLATE_SLANT};
        template = templates[0];
        // borderColor and borderWidth are static on BaseDrawable, so values set in this activity
        // reach every drawn item.
        BaseDrawable.borderColor = getResources().getColor(R.color.color_main);

        // The view fills its container and builds its items only once onSizeChanged gives it a
        // size.
        collageView = new CollageView(this);
        ((FrameLayout) findViewById(R.id.fl_collage_container)).addView(collageView,
                new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        findViewById(R.id.btn_collage_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        findViewById(R.id.btn_collage_save).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveCollage();
            }
        });

        // Icons are rendered from cells() at 96 px, so each preview shows the same polygons the
        // collage will use.
        Bitmap[] layoutIcons = new Bitmap[templates.length];
        for (int i = 0; i < templates.length; i++) {
            layoutIcons[i] = templateIcon(templates[i], count);
        }
        setupIconList(R.id.rcv_collage_layout, layoutIcons, new IconSelectAdapter.OnIconSelectedListener() {
            @Override
            public void onIconSelected(int position) {
                // Switching template rebuilds every item from new cells. This drops each photo's
                // moves and zoom and clears the selection.
                template = templates[position];
                collageView.buildItems();
            }
        }, !isScrapBook);
        Bitmap[] shapeIcons = new Bitmap[BaseDrawable.shapes.length];
        for (int i = 0; i < shapeIcons.length; i++) {
            shapeIcons[i] = shapeIcon(i);
        }
        setupIconList(R.id.rcv_collage_shape, shapeIcons, new IconSelectAdapter.OnIconSelectedListener() {
            @Override
            public void onIconSelected(int position) {
                shapeIndex = position;
                // Existing items are restyled in place, so their positions and zoom are kept.
                for (CollageItem item : collageView.items) {
                    item.styleIndex = position;
                }
                collageView.invalidate();
            }
        }, isShape && !isScrapBook);

        // A scrapbook has no cells, so the gap and border controls are hidden.
        findViewById(R.id.ll_collage_border).setVisibility(isScrapBook ? View.GONE : View.VISIBLE);
        SeekBar spaceBar = findViewById(R.id.skb_collage_space);
        // Progress is the gap in thousandths of the side. The default 0.01 shows as 10, and
        // progress 25 on a 1080 px square gives a 27 px gap.
        spaceBar.setProgress((int) (spaceRatio * 1000));
        spaceBar.setOnSeekBarChangeListener(new BarListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                spaceRatio = progress / 1000.0f;
                // Every item is inset again with the new gap; the layout is not rebuilt.
                for (CollageItem item : collageView.items) {
                    collageView.inset(item);
                }
                collageView.invalidate();
            }
        });
        SeekBar borderBar = findViewById(R.id.skb_collage_border);
        // Progress maps one to one onto the static border width, which all items share.
        borderBar.setProgress((int) BaseDrawable.borderWidth);
        borderBar.setOnSeekBarChangeListener(new BarListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                BaseDrawable.borderWidth = progress;
                collageView.invalidate();
            }
        });
    }

    @Override
    protected void onDestroy() {
        // Recycles each bitmap still in the list and skips any that is already recycled.
        for (Bitmap bitmap : bitmaps) {
            if (!bitmap.isRecycled()) {
                bitmap.recycle();
            }
        }
        super.onDestroy();
    }

    /** The icons are drawn from the templates and shapes themselves; iconIds only sizes the list. */
    void setupIconList(int listId, final Bitmap[] icons, IconSelectAdapter.OnIconSelectedListener listener, boolean visible) {
        RecyclerView list = findViewById(listId);
        list.setVisibility(visible ? View.VISIBLE : View.GONE);
        list.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        int[] iconIds = new int[icons.length];
        Arrays.fill(iconIds, R.drawable.empty_photo);
        list.setAdapter(new IconSelectAdapter(iconIds, listener, Color.TRANSPARENT,
                getResources().getColor(R.color.red_main), false, true) {
            @Override
            public void bindIconViewHolder(IconViewHolder holder, int position) {
                // The generated bitmap is applied after the base binding, so it is the last image
                // the holder's view receives.
                super.bindIconViewHolder(holder, position);
                holder.iconView.setImageBitmap(icons[position]);
            }
        });
    }

    /**
     * Draws the outline of every cell of a template for count photos on a white 96 x 96 icon.
     */
    Bitmap templateIcon(int kind, int count) {
        int size = 96;
        Bitmap icon = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(icon);
        canvas.drawColor(Color.WHITE);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(6);
        paint.setColor(Color.DKGRAY);
        for (PointF[] cell : cells(kind, count, size)) {
            canvas.drawPath(polygon(cell), paint);
        }
        return icon;
    }

    /**
     * Renders the mask of shape index onto a white 96 x 96 icon.
     */
    Bitmap shapeIcon(int index) {
        Bitmap icon = Bitmap.createBitmap(96, 96, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(icon);
        canvas.drawColor(Color.WHITE);
        BaseDrawable.shapes[index].drawMask(canvas, 80, 80, 8, 8, false);
        return icon;
    }

    /**
     * Builds a closed path through the points in order; points must hold at least one entry.
     */
    static Path polygon(PointF[] points) {
        Path path = new Path();
        path.moveTo(points[0].x, points[0].y);
        for (int i = 1; i < points.length; i++) {
            path.lineTo(points[i].x, points[i].y);
        }
        path.close();
        return path;
    }

    /**
     * Corners go clockwise from the top-left, which gives each cell the positive signed area that
     * isValidCell requires.
     */
    static PointF[] rect(float left, float top, float right, float bottom) {
        return new PointF[]{new PointF(left, top), new PointF(right, top), new PointF(right, bottom), new PointF(left, bottom)};
    }

    /**
     * One clockwise polygon per photo inside a size x size square. Outer edges lie exactly on 0 and
     * size, which CollageItem's inset and PointLine's border check compare by equality.
     */
    static PointF[][] cells(int kind, int n, int size) {
        float s = size;
        PointF[][] cells = new PointF[n][];
        for (int i = 0; i < n; i++) {
            if (kind == TEMPLATE_ROWS) {
                // Equal horizontal bands. With n = 3 and size 96, the edges fall at 0, 32, 64 and
                // 96.
                cells[i] = rect(0, s * i / n, s, s * (i + 1) / n);
            } else if (kind == TEMPLATE_COLUMNS) {
                cells[i] = rect(s * i / n, 0, s * (i + 1) / n, s);
            } else if (kind == TEMPLATE_BIG_FIRST) {
                // Photo 0 takes the left half, and the others stack in n - 1 equal rows in the
                // right half. With n = 3 and size 96 the cells are (0,0)-(48,96), (48,0)-(96,48)
                // and (48,48)-(96,96).
                cells[i] = i == 0 ? rect(0, 0, s / 2, s) : rect(s / 2, s * (i - 1) / (n - 1), s, s * i / (n - 1));
            } else if (kind == TEMPLATE_SLANT) {
                // Inner separators lean: each runs from x + tilt at the top to x - tilt at the bottom.
                float tilt = s / (4 * n);
                // First and last cells keep their outer sides at exactly 0 and s. With n = 2 and
                // size 96, tilt is 12, so the separator runs from (60, 0) to (36, 96).
                float topLeft = i == 0 ? 0 : s * i / n + tilt;
                float bottomLeft = i == 0 ? 0 : s * i / n - tilt;
                float topRight = i == n - 1 ? s : s * (i + 1) / n + tilt;
                float bottomRight = i == n - 1 ? s : s * (i + 1) / n - tilt;
                cells[i] = new PointF[]{new PointF(topLeft, 0), new PointF(topRight, 0), new PointF(bottomRight, s), new PointF(bottomLeft, s)};
            } else {
                // Grid: the last row may hold fewer photos, which then share its width.
                int cols = (int) Math.ceil(Math.sqrt(n));
                // With n = 5: cols = 3 and rows = 2. The first row holds 3 photos and the last
                // holds 5 - 3 = 2, so photo 4 gets (s/2, s/2)-(s, s).
                int rows = (n + cols - 1) / cols;
                int row = i / cols;
                int inRow = row == rows - 1 ? n - cols * (rows - 1) : cols;
                int col = i % cols;
                cells[i] = rect(s * col / inRow, s * row / rows, s * (col + 1) / inRow, s * (row + 1) / rows);
            }
        }
        return cells;
    }

    /**
     * Renders the collage square at export size, writes it to the app's folder, registers it with
     * the media store and opens the save screen with it.
     */
    void saveCollage() {
        // The export square side comes from MediaUtils for a 1280 target, whatever the size of the
        // view's square.
        int size = MediaUtils.calculateCacheSize(this, 1280.0f);
        Bitmap out = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(out);
        Matrix matrix = new Matrix();
        // The translate moves the view's square to the origin, and the scale stretches it to the
        // export size. For example, side 1080 and size 1280 scale by about 1.185.
        matrix.postTranslate(-collageView.offsetX, -collageView.offsetY);
        matrix.postScale((float) size / collageView.side, (float) size / collageView.side);
        canvas.setMatrix(matrix);
        // With editing false, the cell highlight and the scrapbook selection marks are left out.
        collageView.drawCollage(canvas, false);
        String path = Environment.getExternalStorageDirectory().toString() + getString(R.string.directory)
                + System.currentTimeMillis() + ".jpg";
        // Creates the target folder if it is absent, so the stream can be opened.
        new File(path).getParentFile().mkdirs();
        try {
            OutputStream stream = new FileOutputStream(path);
            out.compress(Bitmap.CompressFormat.JPEG, 90, stream);
            stream.flush();
            stream.close();
        } catch (IOException e) {
            Toast.makeText(this, R.string.collage_save_error, Toast.LENGTH_LONG).show();
            return;
        } finally {
            // The bitmap is recycled on success and on failure alike, once the file write is over.
            out.recycle();
        }
        // Scanning registers the new file with the media store so galleries list it.
        MediaScannerConnection.scanFile(getApplicationContext(), new String[]{path}, null, null);
        Intent intent = new Intent(this, SaveActivity.class);
        intent.putExtra("imagePath", path);
        intent.putExtra("is_save_image", true);
        intent.putExtra("twitter_message", getString(R.string.hashtag_twitter) + " ");
        startActivity(intent);
    }

    /**
     * Leaves the start and stop callbacks empty, so each bar only implements onProgressChanged.
     */
    abstract static class BarListener implements SeekBar.OnSeekBarChangeListener {
        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
        }
    }

    /**
     * Draws the items in a centred square of the view. Cells: drag moves a photo, two fingers zoom
     * it, and a drag on an inner separator (a PointLine) resizes the cells beside it. Scrapbook:
     * drag moves, two fingers zoom and turn, the end icon scales and turns, the start icon removes.
     */
    class CollageView extends View {
        /**
         * Items are drawn in list order, so the last one is on top; findItem searches from the end
         * to match.
         */
        final ArrayList<CollageItem> items = new ArrayList<>();
        /**
         * Holds inner separators only; buildLines drops the lines on the square's border.
         */
        final ArrayList<PointLine> lines = new ArrayList<>();
        /**
         * Side of the centred square and its offset in the view. The cells are built in square
         * coordinates, and the offsets place the items in the view.
         */
        int side;
        int offsetX;
        int offsetY;
        /**
         * Index into items, or -1 for no selection.
         */
        int selected = -1;
        int mode = MODE_NONE;
        PointLine activeLine;
        /**
         * Position of the previous touch event; each move applies the delta from it.
         */
        float lastX;
        float lastY;
        /**
         * Finger distance and angle at the previous pinch event; each pinch step applies their
         * ratio and difference.
         */
        float lastDistance;
        float lastAngle;
        final Paint areaPaint = new Paint();
        final Paint highlightPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        Bitmap removeIcon;
        Bitmap scaleIcon;
        NinePatchDrawable frame;

        CollageView(Context context) {
            super(context);
            // Scrapbook photos sit on light grey, and collage cells on white.
            areaPaint.setColor(isScrapBook ? Color.LTGRAY : Color.WHITE);
            highlightPaint.setStyle(Paint.Style.STROKE);
            highlightPaint.setStrokeWidth(4);
            highlightPaint.setColor(getResources().getColor(R.color.red_main));
            // Handle icons and the frame exist only for a scrapbook; the cell items receive null
            // instead.
            if (isScrapBook) {
                removeIcon = BitmapFactory.decodeResource(getResources(), R.drawable.remove_text);
                scaleIcon = BitmapFactory.decodeResource(getResources(), R.drawable.scale_text);
                frame = (NinePatchDrawable) getResources().getDrawable(R.drawable.collage_scrap_frame);
            }
        }

        @Override
        protected void onSizeChanged(int w, int h, int oldw, int oldh) {
            super.onSizeChanged(w, h, oldw, oldh);
            // For a 1080 x 1500 view: side = 1080, offsetX = 0, offsetY = 210.
            side = Math.min(w, h);
            offsetX = (w - side) / 2;
            offsetY = (h - side) / 2;
            buildItems();
        }

        void buildItems() {
            items.clear();
            lines.clear();
            // Indices into the old list would point at new items, so the selection is cleared.
            selected = -1;
            // Before the first layout there is no square to fill; onSizeChanged calls this again
            // once a size is known.
            if (side <= 0) {
                return;
            }
            int n = bitmaps.size();
            // A scrapbook always starts from grid cells, whatever template is chosen, which
            // spreads the photos over the square.
            PointF[][] cells = cells(isScrapBook ? TEMPLATE_GRID : template, n, side);
            for (int i = 0; i < n; i++) {
                CollageItem item;
                if (isScrapBook) {
                    // The starting rotation cycles through CollageItem.INITIAL_ROTATIONS by photo
                    // index.
                    item = new CollageItem(cells[i], bitmaps.get(i), null, offsetX, offsetY, true,
                            i % CollageItem.INITIAL_ROTATIONS.length, false, removeIcon, scaleIcon, side, 1, false, side, side);
                    item.setFrameDrawable(frame);
                } else if (isShape) {
                    item = new CollageItem(cells[i], bitmaps.get(i), null, offsetX, offsetY, false, 0, false,
                            null, null, side, false, shapeIndex, side, side);
                } else {
                    item = new CollageItem(cells[i], bitmaps.get(i), null, offsetX, offsetY, false, 0, false,
                            null, null, side, 1, false, side, side);
                }
                items.add(item);
            }
            // Scrapbook photos get no gap and no separators.
            if (!isScrapBook) {
                for (CollageItem item : items) {
                    inset(item);
                }
                buildLines(cells);
            }
            invalidate();
        }

        /** Applies the gap between cells and keeps the photo covering the smaller cell. */
        void inset(CollageItem item) {
            // The gap is in pixels of the square, for example 0.01 * 1080 = 10.8.
            item.scaleToMinimum(spaceRatio * side, 0, 0);
            item.refreshScale();
        }

        /** Joins collinear cell edges into lines; lines through a corner of the square are its border. */
        void buildLines(PointF[][] cells) {
            // Each edge a to b of every cell either joins an existing line that both ends lie near
            // or starts a new one. The shared edge of two neighbouring cells thus becomes one line
            // holding both cells' corners.
            for (PointF[] cell : cells) {
                for (int i = 0; i < cell.length; i++) {
                    PointF a = cell[i];
                    PointF b = cell[(i + 1) % cell.length];
                    Point pa = new Point(Math.round(a.x), Math.round(a.y));
                    Point pb = new Point(Math.round(b.x), Math.round(b.y));
                    PointLine found = null;
                    for (PointLine line : lines) {
                        if (line.bothNearLine(a, b)) {
                            found = line;
                            break;
                        }
                    }
                    if (found == null) {
                        lines.add(new PointLine(a, b, pa, pb));
                    } else {
                        found.addPoints(a, b, pa, pb);
                    }
                }
            }
            // Runs backwards so that removing a border line does not skip the next one.
            for (int i = lines.size() - 1; i >= 0; i--) {
                lines.get(i).checkCorners(side, side);
                if (lines.get(i).touchesBorder) {
                    lines.remove(i);
                }
            }
        }

        PointLine findLine(float x, float y) {
            // The touch tolerance scales with the square; on a 1080 px side it is 43.2 px.
            float slop = side / 25.0f;
            PointLine best = null;
            float bestDistance = slop;
            for (PointLine line : lines) {
                float distance = line.distanceToLine(x, y);
                // A line is only considered if it is nearer than both the slop and the best line
                // so far.
                if (distance >= bestDistance) {
                    continue;
                }
                float minX = Float.MAX_VALUE, minY = Float.MAX_VALUE, maxX = -Float.MAX_VALUE, maxY = -Float.MAX_VALUE;
                for (PointF p : line.points) {
                    minX = Math.min(minX, p.x);
                    minY = Math.min(minY, p.y);
                    maxX = Math.max(maxX, p.x);
                    maxY = Math.max(maxY, p.y);
                }
                // The touch must also lie within the line's corner bounds grown by slop, so a
                // touch on the line's extension past its ends is not taken.
                if (x >= minX - slop && x <= maxX + slop && y >= minY - slop && y <= maxY + slop) {
                    best = line;
                    bestDistance = distance;
                }
            }
            return best;
        }

        /**
         * Moves every cell corner on the line across it (x for steep lines, y for flat ones); a move
         * that would fold a cell or make it thinner than a tenth of the square is undone.
         */
        void moveLine(PointLine line, float dx, float dy) {
            boolean steep = Math.abs(line.slope) > 1.0f;
            float mx = steep ? dx : 0;
            float my = steep ? 0 : dy;
            // The set compares by identity. Corners of neighbouring cells that sit at the same
            // position are distinct objects, and each of them must be kept and moved exactly once.
            Set<PointF> moved = Collections.newSetFromMap(new IdentityHashMap<PointF, Boolean>());
            moved.addAll(line.points);
            for (PointF p : moved) {
                p.offset(mx, my);
            }
            // Every item is checked, not only the moved ones, and a single bad cell undoes the
            // whole step.
            for (CollageItem item : items) {
                // The shortest allowed edge is a tenth of the side, for example 108 px on a 1080
                // px square.
                if (!isValidCell(item.points, side / 10.0f)) {
                    for (PointF p : moved) {
                        p.offset(-mx, -my);
                    }
                    return;
                }
            }
            // Each line's equation is rebuilt from its first two points now that corners have
            // moved.
            for (PointLine l : lines) {
                l.computeLine(l.points.get(0), l.points.get(1));
            }
            for (CollageItem item : items) {
                // Because moved is an identity set, this finds the items that own one of the moved
                // corner objects.
                if (!Collections.disjoint(moved, Arrays.asList(item.points))) {
                    // Shape items relayout their cell fully, while plain cells only take the new
                    // corners; both are then inset again.
                    if (isShape) {
                        item.updateLayout(item.points, null, offsetX, offsetY, false, 0, side, side);
                    } else {
                        item.updatePoints(item.points);
                    }
                    inset(item);
                }
            }
        }

        /**
         * Uses the shoelace sum, which is positive for the clockwise order of the cells in y-down
         * screen space; a folded cell flips its sign. Any edge shorter than minEdge fails at once.
         */
        boolean isValidCell(PointF[] points, float minEdge) {
            float area = 0;
            for (int i = 0; i < points.length; i++) {
                PointF a = points[i];
                PointF b = points[(i + 1) % points.length];
                // For (0,0),(s,0),(s,s),(0,s) the terms are 0, s², s² and 0, so the area is 2s² >
                // 0.
                area += a.x * b.y - b.x * a.y;
                if (Math.hypot(b.x - a.x, b.y - a.y) < minEdge) {
                    return false;
                }
            }
            return area > 0;
        }

        int findItem(float x, float y) {
            // Searches the topmost item first, so overlapping scrapbook photos resolve to the one
            // drawn last.
            for (int i = items.size() - 1; i >= 0; i--) {
                CollageItem item = items.get(i);
                // Cells are hit-tested against their region with coordinates truncated to whole
                // pixels.
                if (isScrapBook ? item.containsPoint(x, y) : item.cellRegion.contains((int) x, (int) y)) {
                    return i;
                }
            }
            return -1;
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            float x = event.getX();
            float y = event.getY();
            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    // Priority on touch down: an inner separator, then the scrapbook scale icon,
                    // then the remove icon, then picking a photo.
                    mode = MODE_NONE;
                    // findLine works in square coordinates, hence the offset is subtracted.
                    activeLine = isScrapBook ? null : findLine(x - offsetX, y - offsetY);
                    if (activeLine != null) {
                        mode = MODE_LINE;
                    } else if (isScrapBook && selected >= 0 && items.get(selected).isOnEndIcon(x, y)) {
                        mode = MODE_HANDLE;
                    } else if (isScrapBook && selected >= 0 && items.size() > 1 && items.get(selected).isOnStartIcon(x, y)) {
                        CollageItem removed = items.remove(selected);
                        // The bitmap is taken out of the list too, so a rebuild and onDestroy no
                        // longer see it.
                        bitmaps.remove(removed.getBitmap());
                        removed.release();
                        selected = -1;
                    } else {
                        selected = findItem(x, y);
                        if (selected >= 0) {
                            if (isScrapBook) {
                                // The touched scrapbook photo moves to the end of the list, so it
                                // draws on top and stays selected at its new index.
                                items.add(items.remove(selected));
                                selected = items.size() - 1;
                            }
                            mode = MODE_DRAG;
                        }
                    }
                    break;
                case MotionEvent.ACTION_POINTER_DOWN:
                    // A pinch starts only when a photo is selected and exactly two fingers are
                    // down.
                    if (selected >= 0 && event.getPointerCount() == 2) {
                        mode = MODE_PINCH;
                        lastDistance = distance(event);
                        lastAngle = angle(event);
                    }
                    break;
                case MotionEvent.ACTION_MOVE:
                    if (mode == MODE_LINE) {
                        // Deltas come from the first pointer against the previous event.
                        moveLine(activeLine, x - lastX, y - lastY);
                    } else if (mode == MODE_DRAG) {
                        items.get(selected).translate(x - lastX, y - lastY);
                    } else if (mode == MODE_PINCH && event.getPointerCount() >= 2) {
                        CollageItem item = items.get(selected);
                        float distance = distance(event);
                        // The scale is the ratio of finger distances: going from 200 px to 220 px
                        // gives 1.1. A zero previous distance leaves the scale at 1.
                        float scale = lastDistance > 0 ? distance / lastDistance : 1;
                        if (isScrapBook) {
                            item.scaleAtScreenCenter(scale, scale);
                            item.rotateCenter(angle(event) - lastAngle);
                        } else {
                            // Cells zoom about the midpoint of the fingers and are then clamped
                            // back over their cell.
                            item.scaleAtPoint(scale, scale, (event.getX(0) + event.getX(1)) / 2, (event.getY(0) + event.getY(1)) / 2);
                            item.clampTranslation(false);
                        }
                        lastDistance = distance;
                        // Storing the new distance and angle makes each step relative, so changes
                        // do not compound.
                        lastAngle = angle(event);
                    } else if (mode == MODE_HANDLE) {
                        CollageItem item = items.get(selected);
                        PointF c = item.getMappedCenter();
                        float cx = c.x;
                        float cy = c.y;
                        // The scale is the finger's distance from the photo centre now against
                        // before, and the turn is the change in its angle. Centre (500,500), last
                        // (600,500), now (500,600): scale 1 and a 90 degree turn.
                        float before = (float) Math.hypot(lastX - cx, lastY - cy);
                        if (before > 0) {
                            float scale = (float) Math.hypot(x - cx, y - cy) / before;
                            item.scaleAtScreenCenter(scale, scale);
                            item.rotateCenter((float) Math.toDegrees(Math.atan2(y - cy, x - cx) - Math.atan2(lastY - cy, lastX - cx)));
                        }
                    }
                    break;
                case MotionEvent.ACTION_POINTER_UP:
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    // Lifting any finger ends the gesture; a remaining finger does nothing until a
                    // new touch down.
                    mode = MODE_NONE;
                    activeLine = null;
                    break;
            }
            // Updated on every event, so the next move measures from the latest position.
            lastX = x;
            lastY = y;
            invalidate();
            // Every event is consumed, so the view keeps receiving the rest of each gesture.
            return true;
        }

        float distance(MotionEvent event) {
            // Distance between the first two pointers; callers make sure two are down.
            return (float) Math.hypot(event.getX(0) - event.getX(1), event.getY(0) - event.getY(1));
        }

        float angle(MotionEvent event) {
            // Angle in degrees of the second pointer as seen from the first.
            return (float) Math.toDegrees(Math.atan2(event.getY(1) - event.getY(0), event.getX(1) - event.getX(0)));
        }

        @Override
        protected void onDraw(Canvas canvas) {
            drawCollage(canvas, true);
        }

        /** editing adds the selection marks, which the saved image leaves out. */
        void drawCollage(Canvas canvas, boolean editing) {
            // Fills the collage square; the saved image is cropped to exactly this square.
            canvas.drawRect(offsetX, offsetY, offsetX + side, offsetY + side, areaPaint);
            for (int i = 0; i < items.size(); i++) {
                CollageItem item = items.get(i);
                if (isScrapBook) {
                    // Only the selected scrapbook photo gets its marks, and only while editing.
                    item.drawContent(canvas, getWidth(), getHeight(), editing && i == selected, false);
                } else {
                    item.drawLayer(canvas, getWidth(), getHeight(), 0, false, false, true);
                }
            }
            // The red outline of the selected cell is drawn last, above all photos.
            if (editing && !isScrapBook && selected >= 0) {
                canvas.drawPath(items.get(selected).cellPath, highlightPaint);
            }
        }
    }
}
