/*
 * Fills each row of a list of connected players (DTOjug) with an avatar and a name, sized from the
 * width passed to the constructor. A lista_conectados row is inflated only when no recycled view
 * is given. Its layout params, image and text are set again on every call, so a reused row shows
 * only the current player.
 */
package lista;

import android.content.Context;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import dto.DTOjug;

import java.util.ArrayList;

import txl.Chinchon.R;

import util.Avatares;

public class ConectadosItemAdapter extends ArrayAdapter<DTOjug> {
    private Context context;
    private ArrayList<DTOjug> users;
    private int myWidth,myHeight;

    public ConectadosItemAdapter(Context context, int layoutViewResourceId, ArrayList<DTOjug> users, int miheight, int miwidth) {
        super(context, layoutViewResourceId, users);
        this.users = users;
        this.context = context;
        this.myWidth = miwidth;
        this.myHeight = miwidth;
    }

    @Override
    public View getView(int pos, View contentView, ViewGroup parent) {
        View view = contentView;
        ImageView img;
        TextView txt1;

        if (view == null) {
            LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = inflater.inflate(R.layout.lista_conectados, null);
        }

        Typeface tf = Typeface.createFromAsset(context.getAssets(), "fonts/BRLNSD.ttf");

        DTOjug jug = users.get(pos);
        if (jug != null) {
            img = (ImageView)view.findViewById(R.id.ijug);
            txt1 = (TextView)view.findViewById(R.id.tjug);
            txt1.setSelected(true);

            // CARGO LA IMAGEN
            RelativeLayout.LayoutParams layoutParams1 = new RelativeLayout.LayoutParams(myWidth/16,myWidth/16);
            // Square avatar a sixteenth of the width, 1080 / 16 = 67 px, pinned to the row's left
            // edge.
            layoutParams1.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            img.setLayoutParams(layoutParams1);
            // jug.ima goes straight to Avatares.getAvatar here, with no -1 case.
            img.setImageResource(Avatares.getAvatar(jug.ima));

            // CARGO NOMBRE
            RelativeLayout.LayoutParams layoutParams2 = new RelativeLayout.LayoutParams(txt1.getLayoutParams());
            // getLayoutParams() is typed as ViewGroup.LayoutParams, so the copy made just above
            // keeps only the width and height; the rule and top margin are set afresh here.
            layoutParams2.addRule(RelativeLayout.RIGHT_OF, img.getId());
            layoutParams2.topMargin = myHeight/100;
            txt1.setLayoutParams(layoutParams2);

            // Text height is 4% of the width: 4320 / 100 = 43 px at width 1080.
            txt1.setTextSize(TypedValue.COMPLEX_UNIT_PX, (myWidth*4)/100);
            txt1.setText(jug.nombre);
            txt1.setTypeface(tf);
        }

        return view;
    }

}
