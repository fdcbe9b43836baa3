/*
 * A GridView that replaces its layout height with a stored value when measured, but only once a
 * positive family count has been set; otherwise the height from its layout parameters is left as
 * it is.
 */
package talnevo.com.GridViews;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.ViewGroup;
import android.widget.GridView;

public class GridViewFamilia extends GridView {
    private final String TAG = "GridViewFamilia";
    private int altura = 0;
    private int totalFamilias = 0;

    public GridViewFamilia(Context context) {
        super(context);
    }

    public GridViewFamilia(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public GridViewFamilia(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        ViewGroup.LayoutParams params = getLayoutParams();


        // With a count of 0 or below the layout height is not touched, so both setTotalFamilias
        // and setAlturaItem must run before the next measure for the override to apply.
        if(totalFamilias > 0) {
            //Modificamos el tamaño del gridview de acuerdo a las familias creadas.
            Log.d(TAG, "Son menos de 3 familias");
            params.height = altura;
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

    }

    public void setAlturaItem(int alturaItem) {
        this.altura = alturaItem;
    }

    public void setTotalFamilias(int totalFamilias) {
        this.totalFamilias = totalFamilias;
    }
}
