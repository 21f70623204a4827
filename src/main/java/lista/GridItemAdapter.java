/*
 * Supplies grid cells for a list of DTOavatares. Each cell shows an avatar centred in it and a
 * check mark that the entry's sel flag shows or hides. A lista_grid cell is inflated only when
 * none is recycled, and sizes come from the width given to the constructor. getCount follows the
 * list's size, so the grid has one cell per entry.
 */
package lista;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import dto.DTOavatares;

import java.util.ArrayList;

import txl.Chinchon.R;

import util.Avatares;

public class GridItemAdapter extends BaseAdapter {
    private Context context;
    private final ArrayList<DTOavatares> avatares;
    private int myWidth,myHeight;

    public GridItemAdapter(Context context, ArrayList<DTOavatares> av, int miheight, int miwidth) {
        this.context = context;
        this.avatares = av;
        this.myWidth = miwidth;
        this.myHeight = miwidth;
    }

    @Override
    public View getView(int pos, View contentView, ViewGroup parent) {
        View view = contentView;
        ImageView img;
        ImageView check;
        int w,h;

        if (view == null) {
            LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = inflater.inflate(R.layout.lista_grid, null);
        }

        DTOavatares av = avatares.get(pos);
        if (av != null) {
            img = (ImageView)view.findViewById(R.id.ijug);
            check = (ImageView)view.findViewById(R.id.icheck);

            // CARGO LA IMAGEN
            h = myWidth / 7;
            w = myWidth / 7;
            // The avatar is a seventh of the width, 1080 / 7 = 154 px square, with small margins
            // and centred in the cell.
            RelativeLayout.LayoutParams layoutParams0 = new RelativeLayout.LayoutParams(w, h);
            layoutParams0.bottomMargin = myHeight / 120;
            layoutParams0.leftMargin = myWidth / 90;
            layoutParams0.topMargin = myHeight / 120;
            layoutParams0.addRule(RelativeLayout.CENTER_IN_PARENT);
            img.setLayoutParams(layoutParams0);

            img.setImageResource(Avatares.getAvatar(av.avatar));

            // CHECK
            h = myWidth / 12;
            w = myWidth / 12;
            // The check is a twelfth of the width, 90 px at 1080; with no rules, RelativeLayout
            // places it at the cell's top left, over the avatar.
            RelativeLayout.LayoutParams layoutParams4 = new RelativeLayout.LayoutParams(w, h);
            check.setLayoutParams(layoutParams4);

            // Both branches set the visibility, so a recycled cell never keeps its earlier check
            // state; GONE also takes the mark out of layout, and any sel other than 0 shows it.
            if(av.sel == 0)
                check.setVisibility(View.GONE);
            else
                check.setVisibility(View.VISIBLE);
        }

        return view;
    }

    @Override
    public int getCount() {
        // The count is read live from the list, so the adapter sees entries added or removed once
        // the grid asks for its count again.
        return avatares.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

}
