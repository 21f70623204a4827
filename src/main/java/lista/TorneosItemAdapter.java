/*
 * Supplies one row per tournament for a list, sizing most child views in pixels from the screen
 * width mW and height mH given at construction. getView inflates lista_torneos only when no
 * recycled view is passed, then fills the row from the ListTorneoDto at that position: tournament
 * icon, a matches line, entry price, gold prize, an action button and a best-result line. Touching
 * the action button forwards the row position to the V_Torneos screen through tocaAccion.
 * State-dependent text, background, enabled flag and overlay visibility are set on every call, so
 * a recycled view does not keep another tournament's look.
 */
package lista;

import android.content.Context;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import dto.ListTorneoDto;

import java.util.ArrayList;

import txl.Chinchon.R;

import ui.V_Torneos;

import util.Util;

public class TorneosItemAdapter extends ArrayAdapter<ListTorneoDto> {

    /**
     * Same list the superclass was given, read directly by position in getView.
     */
    private ArrayList<ListTorneoDto> torneos;
    private Context context;
    /**
     * Screen width and height in pixels; every size, margin and text size below is a fraction of
     * these.
     */
    private int mW;
    private int mH;
    /**
     * Receives tocaAccion(position) when a row's action button is pressed.
     */
    private V_Torneos vtorneos;


    public TorneosItemAdapter(Context context, int textViewResourceId,ArrayList<ListTorneoDto> torneos,int w,int h,V_Torneos t) {
        super(context, textViewResourceId, torneos);
        this.torneos = torneos;
        this.context = context;
        this.mW = w;
        this.mH = h;
        this.vtorneos = t;
    }

    @Override
    public View getView(final int pos, View convertView, ViewGroup parent) {
        View v = convertView;

        // Usamos para "inflar" el item del layout cuando no existe.
        if (v == null) {
            LayoutInflater vi = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Passing null as root drops the root's XML layout params; the cell size is set in
            // code on rel_celda instead.
            v = vi.inflate(R.layout.lista_torneos, null);
        }

        // Both typefaces are read from the app's assets on each call, so the two files must exist
        // under assets/fonts.
        Typeface type_bold = Typeface.createFromAsset(context.getAssets(), "fonts/BRLNSDB.TTF");
        Typeface type = Typeface.createFromAsset(context.getAssets(), "fonts/rifnum.ttf");

        // Obtenemos el torneo de la posición actual
        final ListTorneoDto torneo = torneos.get(pos);

        // A null entry returns the inflated or recycled view unchanged.
        if (torneo != null) {
            final View vblocked = (View) v.findViewById(R.id.vblocked);
            RelativeLayout rcelda = (RelativeLayout) v.findViewById(R.id.rel_celda);
            RelativeLayout rpart = (RelativeLayout) v.findViewById(R.id.rel_partidos);
            RelativeLayout rret = (RelativeLayout) v.findViewById(R.id.rel_entrada);
            RelativeLayout rpn = (RelativeLayout) v.findViewById(R.id.rel_premio);
            ImageView icon = (ImageView) v.findViewById(R.id.itorneo);
            ImageView ipart = (ImageView) v.findViewById(R.id.ipartidos);
            ImageView iret = (ImageView) v.findViewById(R.id.igoles);
            ImageView iticket = (ImageView) v.findViewById(R.id.iticket);
            ImageView ing = (ImageView) v.findViewById(R.id.ioro);
            ImageView ing1 = (ImageView) v.findViewById(R.id.ioro1);
            ImageView ipng = (ImageView) v.findViewById(R.id.ipremio_oro);
            TextView tpart = (TextView) v.findViewById(R.id.tpartidos);
            TextView tingreso = (TextView) v.findViewById(R.id.tticket);
            TextView tpng = (TextView) v.findViewById(R.id.tpremio_oro);
            TextView tplay = (TextView) v.findViewById(R.id.baccion);
            TextView tinfo = (TextView) v.findViewById(R.id.tinfo);

            // The row is a fifth of the screen height: with mW=1080 and mH=1920 the cell is
            // 1080x384 px, and the icon below is 360x320 with left margin 7 and top margin 24.
            rcelda.setLayoutParams(new RelativeLayout.LayoutParams(mW,mH/5));

            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(mW/3,mH/6);
            params.leftMargin=mW/150;
            params.topMargin=mH/80;

            icon.setLayoutParams(params);

            // The drawable is looked up by name, torneo_ followed by the id, so every tournament
            // id needs a matching drawable; for an unknown name getIdentifier returns 0 and
            // getDrawable throws.
            icon.setImageDrawable(context.getResources().getDrawable(context.getResources().getIdentifier("torneo_" + torneo.id_torneo, "drawable", context.getPackageName())));

            // Copying the existing params keeps the XML width and height but no rules, so the
            // RIGHT_OF rule is added fresh each time and rules do not pile up on recycled views.
            params = new RelativeLayout.LayoutParams(rpart.getLayoutParams());
            params.addRule(RelativeLayout.RIGHT_OF, icon.getId());
            params.topMargin = mH/75;
            rpart.setLayoutParams(params);

            ipart.setLayoutParams(new RelativeLayout.LayoutParams(mW / 10,mW / 10));

            params = new RelativeLayout.LayoutParams(tingreso.getLayoutParams().width,mH / 30);
            params.addRule(RelativeLayout.RIGHT_OF, ipart.getId());
            params.leftMargin=mW/150;
            params.topMargin=mH/150;
            tpart.setLayoutParams(params);
            // Multiplying before dividing keeps precision: 1080*4/100 gives 43 px, while
            // 1080/100*4 would give 40.
            tpart.setTextSize(TypedValue.COMPLEX_UNIT_PX, mW * 4 / 100);
            tpart.setTypeface(type);
            // Shows njug/npartidos x npuntos followed by a space.
            tpart.setText(torneo.njug + "/" + torneo.npartidos+" x "+torneo.npuntos+" ");
            tpart.setGravity(Gravity.CENTER_VERTICAL);

            params = ((new RelativeLayout.LayoutParams(mW / 22,mW / 22)));
            params.addRule(RelativeLayout.RIGHT_OF, tpart.getId());
            params.topMargin = mH / 80;
            params.leftMargin = mW / 80;
            params.rightMargin = mW / 80;
            iret.setLayoutParams(params);

            // The three info blocks stack to the right of the icon: matches first, then entry
            // below rpart, then prize below rret.
            params = new RelativeLayout.LayoutParams(rret.getLayoutParams());
            params.addRule(RelativeLayout.RIGHT_OF, icon.getId());
            params.addRule(RelativeLayout.BELOW, rpart.getId());
            params.topMargin = mH/75;
            rret.setLayoutParams(params);

            iticket.setLayoutParams(new RelativeLayout.LayoutParams(mW / 10, mW / 10));

            params = new RelativeLayout.LayoutParams(tingreso.getLayoutParams().width,mH / 30);
            params.addRule(RelativeLayout.RIGHT_OF, iticket.getId());
            params.leftMargin=mW/150;
            params.topMargin=mH/150;
            tingreso.setLayoutParams(params);
            tingreso.setTextSize(TypedValue.COMPLEX_UNIT_PX, mW * 4 / 120);
            tingreso.setTypeface(type);
            // An entry price of zero shows the localized free label instead of a formatted 0.
            if(torneo.pentrada==0){
                tingreso.setText(" "+context.getString(R.string.l_gratis)+" ");
            }else{
                tingreso.setText(" " + Util.bigNumberFormat(torneo.pentrada)+" ");
            }
            tingreso.setGravity(Gravity.CENTER_VERTICAL);

            params = ((new RelativeLayout.LayoutParams(mW / 22,mW / 22)));
            params.addRule(RelativeLayout.RIGHT_OF, tingreso.getId());
            params.topMargin = mH / 80;
            params.leftMargin = mW / 80;
            params.rightMargin = mW / 80;
            ing.setLayoutParams(params);

            params = new RelativeLayout.LayoutParams(rpn.getLayoutParams());
            params.addRule(RelativeLayout.RIGHT_OF, icon.getId());
            params.addRule(RelativeLayout.BELOW, rret.getId());
            params.topMargin = mH/75;
            rpn.setLayoutParams(params);

            ipng.setLayoutParams(new RelativeLayout.LayoutParams(mW / 10,mW / 10));

            params = new RelativeLayout.LayoutParams(tpng.getLayoutParams().width,mH / 30);
            params.addRule(RelativeLayout.RIGHT_OF, ipng.getId());
            params.leftMargin=mW/150;
            params.topMargin=mH/150;
            tpng.setLayoutParams(params);
            tpng.setTextSize(TypedValue.COMPLEX_UNIT_PX, mW * 4 / 120);
            tpng.setTypeface(type);
            tpng.setText(" "+ Util.bigNumberFormat(torneo.premio_oro) + " ");
            tpng.setGravity(Gravity.CENTER_VERTICAL);

            params = ((new RelativeLayout.LayoutParams(mW / 22,mW / 22)));
            params.addRule(RelativeLayout.RIGHT_OF, tpng.getId());
            params.topMargin = mH / 80;
            params.leftMargin = mW / 80;
            params.rightMargin = mW / 80;
            ing1.setLayoutParams(params);

            // Final alias so the touch listener can change the button's background.
            final TextView baccion = tplay;
            // Button width is a third of the screen minus a fourteenth, e.g. 360-77=283 px at
            // mW=1080; tinfo below uses the same width so the two line up.
            params = new RelativeLayout.LayoutParams(mW/3-mW/14,mH / 14);
            params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, rret.getId());
            params.topMargin=mH/15;
            params.rightMargin=mW/30;
            tplay.setLayoutParams(params);
            tplay.setTextSize(TypedValue.COMPLEX_UNIT_PX, mW * 4 / 100);
            tplay.setTypeface(type_bold);
            tplay.setGravity(Gravity.CENTER);
            tplay.setPadding(0,0,0,mH/85);
            // Tournaments in progress get the blue continue button and others the yellow play
            // button; both cases set background and text so a recycled row shows the right one.
            if(torneo.en_curso) {
                tplay.setBackgroundResource(R.drawable.boton_azul_rect);
                tplay.setText(context.getString(R.string.l_continuar));
            }else{
                tplay.setBackgroundResource(R.drawable.byellow);
                tplay.setText(context.getString(R.string.l_jugar));
            }

            // Pressed and normal looks are swapped by hand: ACTION_DOWN shows the pressed drawable
            // and calls tocaAccion at once, and any other action, such as move, up or cancel,
            // restores the normal drawable.
            tplay.setOnTouchListener(new View.OnTouchListener(){

                @Override
                public boolean onTouch(View v, MotionEvent e) {
                    if(e.getAction() == MotionEvent.ACTION_DOWN){
                        if(torneo.en_curso) {
                            baccion.setBackgroundResource(R.drawable.boton_azul_rect_press);
                        }else{
                            baccion.setBackgroundResource(R.drawable.byellow_press);
                        }
                        vtorneos.tocaAccion(pos);
                    }else{
                        if(torneo.en_curso) {
                            baccion.setBackgroundResource(R.drawable.boton_azul_rect);
                        }else {
                            baccion.setBackgroundResource(R.drawable.byellow);
                        }
                    }

                    // Returning true consumes every touch event, so no click listener on the
                    // button receives it.
                    return true;
                }
            });


            // Keeps the XML height of tinfo and places it just under the button.
            params = new RelativeLayout.LayoutParams(mW/3-mW/14,tinfo.getLayoutParams().height);
            params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, rret.getId());
            params.rightMargin=mW/30;
            params.addRule(RelativeLayout.BELOW, baccion.getId());
            params.topMargin=mH/150;
            tinfo.setLayoutParams(params);
            tinfo.setTextSize(TypedValue.COMPLEX_UNIT_PX, mW * 3 / 100);
            tinfo.setTypeface(type);
            tinfo.setGravity(Gravity.CENTER);

            // "-" and the literal text "null" both mean there is no best result; best_result must
            // not be a Java null or equals throws. A recycled view's old text is cleared.
            if(!torneo.best_result.equals("-")&&!torneo.best_result.equals("null")) {
                tinfo.setText(context.getString(R.string.m_mejor_resultado) + " " + torneo.best_result);
            }else{
                tinfo.setText("");
            }

            // The overlay is sized to the whole cell and raised above its siblings so that, when
            // visible, it covers the row.
            RelativeLayout.LayoutParams paramsb = new RelativeLayout.LayoutParams(mW,mH/5);
            vblocked.setLayoutParams(paramsb);
            vblocked.bringToFront();

            // A blocked tournament shows the overlay and a gray, disabled button, the gray
            // replacing the background chosen above; the else branch re-enables the button because
            // a recycled view may have been disabled.
            if(torneo.blocked) {
                vblocked.setVisibility(View.VISIBLE);
                tplay.setBackgroundResource(R.drawable.bgray);
                tplay.setEnabled(false);
            }else{
                vblocked.setVisibility(View.GONE);
                tplay.setEnabled(true);
            }
        }

        return v;
    }
}
