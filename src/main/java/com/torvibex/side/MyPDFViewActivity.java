/*
 * Opens a PDF file with PDFBox, shows its page count, and lists its pages in a ListView whose
 * adapter renders each page to a bitmap when its row is shown. The document stays open for the
 * life of the activity, is shared by the renderer and the adapter, and is closed in onDestroy.
 */
package com.torvibex.side;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.tom_roush.pdfbox.android.PDFBoxResourceLoader;
import com.tom_roush.pdfbox.pdmodel.PDDocument;
import com.tom_roush.pdfbox.rendering.PDFRenderer;
import com.torvibex.R;
import com.torvibex.util.MyLogger;
import com.torvibex.util.T;

import java.io.File;
import java.io.IOException;

/**
 * Shows a downloaded issue's PDF (extra "file_path") page by page under its title (extra "title").
 * Pages are drawn as the list needs them, at the screen's width.
 */
public class MyPDFViewActivity extends FragmentActivity {
    private static final String TAG = MyPDFViewActivity.class.getSimpleName();

    private TextView tvTitle;
    private TextView tvPageCount;
    private ListView lvPages;
    private PDDocument document;
    private PDFRenderer renderer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pdf_view_activity);
        tvTitle = (TextView) findViewById(R.id.tv_title);
        tvPageCount = (TextView) findViewById(R.id.tv_page_count);
        lvPages = (ListView) findViewById(R.id.lv_pages);

        tvTitle.setText(getIntent().getStringExtra("title"));
        String filePath = getIntent().getStringExtra("file_path");
        MyLogger.i(TAG, "file_path:" + filePath);
        // PDFBox on Android needs this setup with the app context before a document is loaded.
        PDFBoxResourceLoader.init(getApplicationContext());
        try {
            document = PDDocument.load(new File(filePath));
        } catch (IOException e) {
            MyLogger.e(TAG, "load-->" + e);
            T.shortToast(this, getString(R.string.screen_pdf_open_fail));
            // finish() plus return leaves renderer and the adapter unset, so no list is shown for
            // a file that failed to load.
            finish();
            return;
        }
        renderer = new PDFRenderer(document);
        tvPageCount.setText(getString(R.string.screen_pdf_pages, document.getNumberOfPages()));
        lvPages.setAdapter(new PageAdapter());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // document is null when loading failed, because onCreate returned before assigning it.
        if (document != null) {
            try {
                document.close();
            } catch (IOException e) {
                MyLogger.e(TAG, "close-->" + e);
            }
        }
    }

    private class PageAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return document.getNumberOfPages();
        }

        @Override
        public Object getItem(int position) {
            return document.getPage(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ImageView ivPage = (ImageView) convertView;
            if (ivPage == null) {
                ivPage = new ImageView(MyPDFViewActivity.this);
                // adjustViewBounds lets the row's height follow the page bitmap's aspect ratio,
                // since the row's width is the list's width.
                ivPage.setAdjustViewBounds(true);
                ivPage.setLayoutParams(new ListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT));
            }
            try {
                // Page width in PDF points is mapped to the screen width. A 1080-pixel screen and
                // a 612-point page give a scale of about 1.76, and renderImage then draws the page
                // about 1080 pixels wide.
                float scale = getResources().getDisplayMetrics().widthPixels
                        / document.getPage(position).getMediaBox().getWidth();
                Bitmap page = renderer.renderImage(position, scale);
                ivPage.setImageBitmap(page);
            } catch (IOException e) {
                MyLogger.e(TAG, "renderImage " + position + "-->" + e);
                // Clearing the image keeps a recycled row from showing the page it held before.
                ivPage.setImageBitmap(null);
            }
            return ivPage;
        }
    }
}
