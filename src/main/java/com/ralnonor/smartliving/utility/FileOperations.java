/*
 * Creates a diagnostic report PDF in the public Downloads folder and reads a report's text back.
 * write draws page 1 of the medicalreport.pdf asset as the background, then lays out header texts,
 * a title, a four-column results table and a signature block pinned to the page bottom. read
 * builds the Downloads path by the same rule, so the name write produced, without ".pdf", is what
 * read expects.
 */
package com.ralnonor.smartliving.utility;

import android.content.Context;
import android.os.Environment;
import android.util.Log;

import com.ralnonor.smartliving.model.DiagnosticIndividualResultModel;
import com.itextpdf.text.BaseColor;
import com.itextpdf.text.Document;
import com.itextpdf.text.DocumentException;
import com.itextpdf.text.Element;
import com.itextpdf.text.Font;
import com.itextpdf.text.PageSize;
import com.itextpdf.text.Phrase;
import com.itextpdf.text.pdf.PdfContentByte;
import com.itextpdf.text.pdf.PdfImportedPage;
import com.itextpdf.text.pdf.PdfPCell;
import com.itextpdf.text.pdf.PdfPTable;
import com.itextpdf.text.pdf.PdfReader;
import com.itextpdf.text.pdf.PdfWriter;
import com.itextpdf.text.pdf.parser.PdfReaderContentParser;
import com.itextpdf.text.pdf.parser.SimpleTextExtractionStrategy;
import com.itextpdf.text.pdf.parser.TextExtractionStrategy;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class FileOperations {

    /**
     * Returns true when the PDF is fully written and false on IOException or DocumentException.
     * data must hold at least four texts, used in order for two boxed rows and two borderless
     * bold-italic rows; models gives one results row each and may be empty but not null.
     */
    public Boolean write(Context context, String[] data, List<DiagnosticIndividualResultModel> models, String testName) {
        Boolean result = true;
        // Both streams are closed in the finally block, also when writing fails.
        InputStream is = null;
        FileOutputStream out = null;

        try {

            // The name is timestamp-testName.pdf. The timestamp carries a space and dots, and
            // testName is used exactly as given.
            String fpath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath() + "/" + getCurrentTimeStamp() + "-" + testName + ".pdf";

            // An existing file is kept here, and the FileOutputStream below truncates it, so a
            // report with the same name replaces the old one.
            File file = new File(fpath);
            if (!file.exists()) {
                file.createNewFile();
            }

            is = context.getAssets().open("medicalreport.pdf");

            Document document = new Document(PageSize.A4);
            out = new FileOutputStream(fpath);
            // The writer must be bound to the document before open, and open must come before any
            // page content is added.
            PdfWriter writer = PdfWriter.getInstance(document, out);
            document.open();

            // add template page[doctor pad]
            PdfContentByte cb = writer.getDirectContent();
            PdfReader reader = new PdfReader(is);
            // Only page 1 of the template is imported; it is drawn at the origin without scaling,
            // covering the page from its lower-left corner.
            PdfImportedPage page = writer.getImportedPage(reader, 1);
            document.newPage();
            cb.addTemplate(page, 0, 0);

            // Six empty lines move the first table down the page before any text is placed over
            // the template.
            Phrase blankRow = new Phrase("\n\n\n\n\n\n");
            document.add(blankRow);

            // add table One
            PdfPTable table1 = new PdfPTable(1);
            table1.setWidthPercentage(100);

            Font timesFont = new Font(Font.FontFamily.TIMES_ROMAN, 13, Font.NORMAL, BaseColor.BLACK);
            PdfPCell cell = new PdfPCell(new Phrase(data[0], timesFont));
            cell.setPadding(5);
            table1.addCell(cell);

            document.add(table1);


            // add table Two
            PdfPTable table2 = new PdfPTable(1);
            table2.setWidthPercentage(100);
            table2.setSpacingBefore(15f);
            table2.setSpacingAfter(15f);

            PdfPCell cell2 = new PdfPCell(new Phrase(data[1], timesFont));

            cell2.setPaddingBottom(8);
            cell2.setPaddingLeft(5);
            table2.addCell(cell2);

            document.add(table2);


            // add table Three
            PdfPTable table3 = new PdfPTable(1);
            // PdfPTable centres a table horizontally by default, so this 30 percent wide title box
            // sits in the middle of the page.
            table3.setWidthPercentage(30);

            Font timesBoldFont = new Font(Font.FontFamily.TIMES_ROMAN, 13, Font.BOLD, BaseColor.BLACK);
            PdfPCell cell3 = new PdfPCell(new Phrase("Biochemical Report", timesBoldFont));
            cell3.setHorizontalAlignment(Element.ALIGN_CENTER);
            cell3.setBorderWidth(2);
            cell3.setPaddingBottom(8);
            table3.addCell(cell3);

            document.add(table3);

            Font timesBoldItalicFont = new Font(Font.FontFamily.TIMES_ROMAN, 13, Font.BOLDITALIC, BaseColor.BLACK);

            // add table Four
            PdfPTable table4 = new PdfPTable(1);
            // The default cell applies only to cells added as text or phrases, so each PdfPCell
            // below sets its own border to 0.
            table4.getDefaultCell().setBorder(0);
            table4.setWidthPercentage(100);

            PdfPCell cell4 = new PdfPCell(new Phrase(data[2], timesBoldItalicFont));
            cell4.setBorder(0);
            cell4.setPaddingBottom(15);
            cell4.setPaddingTop(15);
            table4.addCell(cell4);

            document.add(table4);


            // add table five
            PdfPTable table5 = new PdfPTable(1);
            table5.getDefaultCell().setBorder(0);
            table5.setWidthPercentage(100);
            PdfPCell cell5 = new PdfPCell(new Phrase(data[3], timesBoldItalicFont));

            cell5.setBorder(0);
            cell5.setPaddingBottom(15);
            table5.addCell(cell5);

            document.add(table5);


            // add table six
            PdfPTable table6 = new PdfPTable(4);
            table6.setWidthPercentage(100);
            // Relative widths 2:1:1:2 sum to 6, so test name and reference range each get a third
            // of the width and result and unit a sixth each.
            table6.setWidths(new int[]{2, 1, 1, 2});

            table6.addCell(createCell("Test Name", 2, 1, Element.ALIGN_CENTER));
            table6.addCell(createCell("Result", 2, 1, Element.ALIGN_CENTER));
            table6.addCell(createCell("Unit", 2, 1, Element.ALIGN_CENTER));
            table6.addCell(createCell("Reference Range", 2, 1, Element.ALIGN_CENTER));

            // One row of four cells per model, in list order; an empty list leaves only the header
            // row.
            for (int i = 0; i < models.size(); i++) {
                table6.addCell(createCell(models.get(i).getTestName(), 1, 1, Element.ALIGN_CENTER));
                table6.addCell(createCell(models.get(i).getTestResult(), 1, 1, Element.ALIGN_CENTER));
                table6.addCell(createCell(models.get(i).getTestUnit(), 1, 1, Element.ALIGN_CENTER));
                table6.addCell(createCell(models.get(i).getTestRefRange(), 1, 1, Element.ALIGN_CENTER));
            }

            document.add(table6);


            // add signature table at the bottom of the page
            PdfPTable table7 = new PdfPTable(1);
            table7.getDefaultCell().setBorder(0);
            table7.setWidthPercentage(100);
            PdfPCell cell10 = new PdfPCell(new Phrase("Checked By", timesBoldItalicFont));

            cell10.setBorder(0);
            table7.addCell(cell10);

            Font timesSmallFont = new Font(Font.FontFamily.TIMES_ROMAN, 11, Font.NORMAL, BaseColor.BLACK);
            PdfPCell cell11 = new PdfPCell(new Phrase("Medical Technologist", timesSmallFont));
            cell11.setBorder(0);
            table7.addCell(cell11);

            // writeSelectedRows needs an absolute width, which a percentage-only table lacks, so
            // it is taken from the margins: on A4 with iText's default 36-point margins, (559 -
            // 36) * 100 / 100 gives 523 points.
            if (table7.getTotalWidth() == 0) {
                table7.setTotalWidth((document.right() - document.left()) * table7.getWidthPercentage() / 100);
            }

            // Rows 0 to -1 mean all rows. The y value is the table's top edge, so adding its
            // height to the bottom margin makes the block end exactly on that margin.
            table7.writeSelectedRows(0, -1, document.left(), document.bottom() + table7.getTotalHeight(), writer.getDirectContent());

            // Closing the document writes the PDF out; the template reader is closed only
            // afterwards, since the imported page data is copied from it when the writer closes.
            document.close();
            reader.close();

            Log.d("Success", "Success");


        } catch (IOException e) {
            e.printStackTrace();
            result = false;
        } catch (DocumentException e) {
            e.printStackTrace();
            result = false;
        } finally {
            try {
                if (is != null) is.close();
                if (out != null) out.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    /**
     * Extracts the text of every page in order, or returns null on IOException. path is the
     * report's name in Downloads as write made it, without ".pdf" (timestamp-testName).
     */
    public String read(String path) {
        String result = null;
        try {
            StringBuffer buffer = null;

            // Uses write's rule of Downloads folder, given name, then ".pdf"; a missing file
            // raises an IOException and the method returns null.
            String fpath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath() + "/" + path + ".pdf";

            FileInputStream in = new FileInputStream(fpath);
            PdfReader reader = new PdfReader(in);
            // The reader has read the whole file, so the stream can be closed.
            in.close();
            PdfReaderContentParser parser = new PdfReaderContentParser(reader);

            TextExtractionStrategy strategy;
            StringWriter strW = new StringWriter();
            // Pages are numbered from 1, and each page's text is appended with no separator
            // between pages.
            for (int i = 1; i <= reader.getNumberOfPages(); i++) {
                // SimpleTextExtractionStrategy returns text in the order it appears in the page
                // content, not sorted by position on the page.
                strategy = parser.processContent(i, new SimpleTextExtractionStrategy());
                strW.write(strategy.getResultantText());
            }
            result = strW.toString();
            reader.close();
        } catch (IOException e) {
            e.printStackTrace();
            result = null;
        }
        return result;
    }

    /**
     * Builds a cell in the default font with 3 points of padding: px is the border width, cellPan
     * the columns spanned, hzAlign an Element alignment. createCell("Unit", 2, 1,
     * Element.ALIGN_CENTER) gives one centred column with a 2-point border.
     */
    public PdfPCell createCell(String value, float px, int cellPan, int hzAlign) {
        PdfPCell pdcell = new PdfPCell(new Phrase(value));
        pdcell.setBorderWidth(px);
        pdcell.setPadding(3);
        pdcell.setColspan(cellPan);
        pdcell.setHorizontalAlignment(hzAlign);
        return pdcell;
    }

    /**
     * Uses the default locale and time zone, with dots in the time part so the text holds no
     * colons. It resolves to the second, so two writes with the same testName in one second share
     * a file name.
     */
    public String getCurrentTimeStamp() {
        SimpleDateFormat sdfDate = new SimpleDateFormat("yyyy-MM-dd HH.mm.ss");
        Date now = new Date();
        String strDate = sdfDate.format(now);
        return strDate;
    }
}
