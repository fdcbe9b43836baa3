/*
 * A GridView whose layout height is overwritten with a stored pixel value on every measure pass,
 * before the normal GridView measurement runs.
 */
package talnevo.com.GridViews;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

public class GridViewArticulo extends GridView {
    private final String TAG = "GridViewArticulo";
    private int altura = 0;
    private int totalArticulos = 0;

    public GridViewArticulo(Context context) {
        super(context);
    }

    public GridViewArticulo(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public GridViewArticulo(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        // Applied unconditionally, so until setAlturaItem is called the grid is measured with
        // height 0; the setter does not request a layout, so a new value takes effect on the next
        // measure pass.
        getLayoutParams().height = altura;

        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

    }

    public void setAlturaItem(int alturaItem) {
        this.altura = alturaItem;
    }

    public void setTotalArticulos(int totalArticulos) {
        this.totalArticulos = totalArticulos;
    }
}
