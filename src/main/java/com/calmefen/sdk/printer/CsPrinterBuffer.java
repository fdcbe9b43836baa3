package com.calmefen.sdk.printer;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;

import java.util.ArrayList;

/**
* This class is mostly used to create complex print.
* The complex print is a combination of image/depend on the image width/ or text that need to align at the center or right.
* <p>
* To print complex report you need to:
* 1. Add item (text/image) to your receipt Buffer using the function addTextToPrint(),addBitmapToPrint(),addBitmapFromRawToPrint()
* 2. Call to print() function, it will print all the items that member in the buffer.
* 3. If you want to clear the buffer (for some reason...) call the function clear().
* <p>
* Also you can get the bitmap that member to your draft by the function: getBitmapToPrint(),but after call to this function
* Your draft will not be clear and its can go with other items and bigger than the printer size.
* <p>
* THIS ARE VALID ONLY FOR PRINTER WITH WIDTH 384!!!!
*/
public class CsPrinterBuffer {

    public static int PAPER_OPTIMIZED_WIDTH = 384;

    //The draft buffer to hold all the prints.
    private ArrayList<Bitmap> arrayBitmap = new ArrayList<>();


    /**Add string to print
     *
     * @param Content: th string to print
     * @param FontSize: The font size
     * @param Bold: True-if need to print it on bold mode
     * @param Underline: True-if need to print it on underline mode
     * @param StartPosition: The position: 0-Left , 1- Center , 2 - right
     * @param customTypeface : Custum font for the receipt items
     */
    public void addTextToPrint(String Content,int FontSize,boolean Bold,boolean Underline,int StartPosition,Typeface customTypeface){
        Bitmap bm;

        bm = drawText(Content, FontSize, Bold,Underline,StartPosition,customTypeface);

        arrayBitmap.add(bm);

    }

    public void addBitmapToPrint(Bitmap bm){
        arrayBitmap.add(resizeBitmapIfNeeded(bm));
    }

    public void addBitmapFromRawToPrint(Context context, int raw){

        Bitmap img = BitmapFactory.decodeResource(context.getResources(), raw);
        addBitmapToPrint(img);


    }

    /** Get the content of the receipt that need to print
     *
     * @return : The bitmap of the receipt, NOTE: dont call to this function with:
     * your receipt and the print inside the if will be TWO times ,Since the getBitmapToPrint()
     * not clear your buffer.
     */
    public Bitmap getBitmapToPrint(){

        return createSingleImageFromMultipleImages(arrayBitmap);

    }


    /** Send the whole bitmap to printer
     *
     * @param addEndLine : True-if you want to add empty line after the receipt
     */
    public boolean print(boolean addEndLine){

        boolean result = false;
        result = CsPrinter.printBitmap(createSingleImageFromMultipleImages(arrayBitmap));
        arrayBitmap = new ArrayList<>();

        if (addEndLine){
            CsPrinter.printEndLine();
        }

        return result;
    }

    /**
     * Clear all the string and bitmap that buffer in the receipt (string:addTextToPrint , ect..)
     */
    public void clear(){
        arrayBitmap.clear();
    }

    /**
     * @Description : This functions will convert a string to bitmap with text in it
     * @param text : The text to be print
     * @param textSize : The size of the text
     * @param bold : Select if the text will be on bold style
     * @param underline : Select if the text will be on underline style
     * @param startPosition : Select starting position : 0-Left , 1- Center , 2 - right
     *  @return The bitmap represent the text after its conversion
     */
    private Bitmap drawText(String text, int textSize, boolean bold, boolean underline,
                            int startPosition,Typeface customTypeface) {

        // Get text dimensions
        TextPaint textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG
                | Paint.LINEAR_TEXT_FLAG);
        textPaint.setStyle(Paint.Style.FILL);
        textPaint.setColor(Color.BLACK);
        textPaint.setTextAlign(Paint.Align.LEFT);
        textPaint.setTextSize(textSize);
        textPaint.setFakeBoldText(bold);
        textPaint.setTypeface(customTypeface);
        if (underline) textPaint.setUnderlineText(true);

        Layout.Alignment align = Layout.Alignment.ALIGN_NORMAL;


        if (startPosition == 1) {//Center
            align = Layout.Alignment.ALIGN_CENTER;
        } else if (startPosition == 2) {//Right
            align = Layout.Alignment.ALIGN_OPPOSITE;
        }

        // Draw the text
        StaticLayout textLayout = new StaticLayout(
                text, textPaint, PAPER_OPTIMIZED_WIDTH, align, 1, 0, false);

        // Create bitmap
        Bitmap bitmap = Bitmap.createBitmap(PAPER_OPTIMIZED_WIDTH, textLayout.getHeight(), Bitmap.Config.RGB_565);

        // Create canvas
        Canvas canvas = new Canvas(bitmap);

        // background fill with white color
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.LINEAR_TEXT_FLAG);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(Color.WHITE);
        canvas.drawPaint(paint);

        canvas.save();
        canvas.translate(0, 0);
        textLayout.draw(canvas);
        canvas.restore();


        return bitmap;


    }

    /**
     * @Description : This functions will connect all the bitmap in the list :arrayBitmap into one bitmap
     * @param images : The list of the bitmaps (arrayBitmap)
     * @return The bitmap after the connect, its member in the size of your paper
     */
    private Bitmap createSingleImageFromMultipleImages(ArrayList<Bitmap> images) {

        Bitmap result;
        int width = PAPER_OPTIMIZED_WIDTH;
        int bitmap_iterator = 0;
        int height = 0;
        for (Bitmap bitmap : images) {
            height += ((bitmap != null) ? bitmap.getHeight() : 0);
        }

        result = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
        Canvas canvas = new Canvas(result);
        // background fill with white color
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.LINEAR_TEXT_FLAG);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(Color.WHITE);
        canvas.drawPaint(paint);

        for (Bitmap bitmap : images) {
            if (bitmap != null) {
                bitmap = resizeBitmapIfNeeded(bitmap);
                canvas.drawBitmap(bitmap, 0, bitmap_iterator, null);
                bitmap_iterator += bitmap.getHeight();
            }
        }

        return result;
    }



    /** Resize bitmap to the paper size
     *
     * @param bitmap : Bitmap image to be resized
     * @return Resize bitmap size
     */
    private Bitmap resizeBitmapIfNeeded(Bitmap bitmap){
        if (bitmap.getWidth() > PAPER_OPTIMIZED_WIDTH) {
            final int newWidth = PAPER_OPTIMIZED_WIDTH;
            final float heightRatio = (float)bitmap.getHeight() / bitmap.getWidth();
            final int newHeight = Math.round(newWidth * heightRatio);
            bitmap = Bitmap.createScaledBitmap(bitmap, newWidth, newHeight, true);
        }
        return bitmap;
    }



}
