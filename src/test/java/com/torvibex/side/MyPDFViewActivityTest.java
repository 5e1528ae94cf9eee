/*
 * Writes a small PDF by hand and checks that the PDF viewer shows the title and the page count of
 * the file named in its intent.
 */
package com.torvibex.side;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.TextView;

import com.torvibex.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MyPDFViewActivityTest {

    /** A PDF of blank pages, written by hand. */
    static void writePdf(File file, int pages) throws Exception {
        // Lengths of the builder equal byte offsets in the file only because every character is
        // ASCII, which the US-ASCII write preserves.
        StringBuilder pdf = new StringBuilder("%PDF-1.4\n");
        List<Integer> offsets = new ArrayList<Integer>();
        StringBuilder kids = new StringBuilder();
        for (int i = 0; i < pages; i++) {
            // Pages are objects 3 onward, after the catalog (1) and the page tree (2); for 3 pages
            // kids reads 3 0 R 4 0 R 5 0 R.
            kids.append(3 + i).append(" 0 R ");
        }
        // Each object's start offset is recorded just before it is appended, so the offsets stay
        // in object-number order as the xref table needs.
        offsets.add(pdf.length());
        pdf.append("1 0 obj<</Type/Catalog/Pages 2 0 R>>endobj\n");
        offsets.add(pdf.length());
        pdf.append("2 0 obj<</Type/Pages/Kids[").append(kids).append("]/Count ").append(pages).append(">>endobj\n");
        for (int i = 0; i < pages; i++) {
            offsets.add(pdf.length());
            pdf.append(3 + i).append(" 0 obj<</Type/Page/Parent 2 0 R/MediaBox[0 0 200 300]>>endobj\n");
        }
        int xref = pdf.length();
        // The table counts object 0, the free list head, plus every object: for 3 pages that is 0
        // 6, and the trailer Size is 6 too.
        pdf.append("xref\n0 ").append(offsets.size() + 1).append("\n0000000000 65535 f \n");
        for (int offset : offsets) {
            // Every entry is exactly 20 bytes, a 10-digit offset, generation 00000, n, and a space
            // before the newline, as the xref format requires.
            pdf.append(String.format("%010d 00000 n \n", offset));
        }
        // startxref gives the byte offset of the xref keyword, taken just before the table was
        // written.
        pdf.append("trailer<</Size ").append(offsets.size() + 1).append("/Root 1 0 R>>\nstartxref\n").append(xref).append("\n%%EOF\n");
        FileOutputStream out = new FileOutputStream(file);
        out.write(pdf.toString().getBytes("US-ASCII"));
        out.close();
    }

    @Test
    public void showsTitleAndPageCount() throws Exception {
        // The file sits in the app's cache directory; the viewer receives only its path and title
        // as extras.
        File pdf = new File(RuntimeEnvironment.getApplication().getCacheDir(), "7.pdf");
        writePdf(pdf, 3);

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MyPDFViewActivity.class);
        intent.putExtra("file_path", pdf.getPath());
        intent.putExtra("title", "Issue 7");
        MyPDFViewActivity activity = Robolectric.buildActivity(MyPDFViewActivity.class, intent).setup().get();

        assertEquals("Issue 7", ((TextView) activity.findViewById(R.id.tv_title)).getText().toString());
        assertEquals("3 pages", ((TextView) activity.findViewById(R.id.tv_page_count)).getText().toString());
    }
}
