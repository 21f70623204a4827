/*
 * Fills each row of a tournament match list: a PartidoDto becomes a type label, a prize line, a
 * 2x2 grid of player avatars, and either a play button or a win/lose mark. Every size, margin and
 * text size is computed in getView from the mW and mH given to the constructor, so rows scale with
 * those values and not with the XML. Touching the play button calls back into the V_Torneo passed
 * at construction with the row position. Recycled rows are reset explicitly: the four avatars are
 * made visible again before any are hidden, and both the finished and unfinished branches set the
 * visibility of the play button, mark, prize and overlay.
 */
package lista;

import android.content.Context;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import dto.PartidoDto;

import java.util.ArrayList;

import txl.Chinchon.R;

import ui.V_Torneo;

import util.Avatares;

public class PartidosItemAdapter extends ArrayAdapter<PartidoDto> {
	
	 	private ArrayList<PartidoDto> partidos;
	 	private Context context;
	    /**
	     * Reference width and height in pixels; every dimension below is a fraction of them, for
	     * example mH/5 is the height of one row.
	     */
	    private int mW;
	    private int mH;
	    /**
	     * Receives tocaAccion(pos) when the play button of a row is pressed.
	     */
	    private V_Torneo vtorneo;

	    public PartidosItemAdapter(Context context, int textViewResourceId, ArrayList<PartidoDto> items, int w, int h, V_Torneo _vtorneo) {
	    	
	    	super(context, textViewResourceId, items);
	        this.partidos = items;
	        this.context = context;
	        
	        mW=w;
	        mH=h;
	        vtorneo=_vtorneo;
	        
	    }
	    
	    @Override
	    public View getView(final int pos, View convertView, ViewGroup parent) {
	    	
	        View v = convertView;

	        // convertView is null only for a fresh row; otherwise the recycled view is reused and
	        // its layout and content are overwritten below.
	        if (v == null) {
	            LayoutInflater vi = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	            v = vi.inflate(R.layout.lista_torneo, null);
	        }
	        
	        Typeface tf = Typeface.createFromAsset(context.getAssets(), "fonts/BRLNSDB.TTF");
	        Typeface tfnum = Typeface.createFromAsset(context.getAssets(), "fonts/rifnum.ttf");
	        
	        // A null entry returns the row as inflated or recycled, without any update.
	        PartidoDto p = partidos.get(pos);
	        if (p != null) {
	        	
	        	View vb = (View) v.findViewById(R.id.vblocked);
	        	RelativeLayout myCell = (RelativeLayout) v.findViewById(R.id.rel_celda);
	        	RelativeLayout rela_jugs = (RelativeLayout) v.findViewById(R.id.rel_jugs);
	        	ImageView m1 = (ImageView) v.findViewById(R.id.ijug0);
	        	ImageView m2 = (ImageView) v.findViewById(R.id.ijug1);
	        	ImageView m3 = (ImageView) v.findViewById(R.id.ijug2);
	        	ImageView m4 = (ImageView) v.findViewById(R.id.ijug3);
	        	ImageView fin = (ImageView) v.findViewById(R.id.icheck);
	        	TextView tt = (TextView) v.findViewById(R.id.ttipo);
	        	RelativeLayout rela_premio = (RelativeLayout) v.findViewById(R.id.rel_premio);
	        	ImageView ioro = (ImageView) v.findViewById(R.id.ioro);
	        	TextView tpremio = (TextView) v.findViewById(R.id.tpremio_oro);
	        	TextView juega = (TextView) v.findViewById(R.id.baccion);
	        	
	        	// With mW=1080 and mH=1920 the cell is 1080x384, and the type label is 270x128
	        	// with 54 px text.
	        	myCell.setLayoutParams(new RelativeLayout.LayoutParams(mW, mH/5));
	        	RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(mW/4, mH/15);
	        	lp.addRule(RelativeLayout.CENTER_HORIZONTAL);
	        	lp.topMargin=mH/18;
	        	tt.setLayoutParams(lp);
	        	tt.setTextSize(TypedValue.COMPLEX_UNIT_PX, mW*5/100);
	        	tt.setTypeface(tfnum);
	        	tt.setGravity(Gravity.CENTER);
	        	
	        	tt.setText(p.tipo);
	        	
	        	// Copying the current params keeps the prize box's width and height while it is
	        	// placed below and to the right of the type label.
	        	RelativeLayout.LayoutParams layout_premio = new RelativeLayout.LayoutParams(rela_premio.getLayoutParams());
	        	layout_premio.addRule(RelativeLayout.BELOW, tt.getId());
	        	layout_premio.addRule(RelativeLayout.RIGHT_OF, tt.getId());
	        	layout_premio.topMargin=mH/100;
	        	layout_premio.leftMargin=mW/10;
	        	rela_premio.setLayoutParams(layout_premio);
	        	
	        	RelativeLayout.LayoutParams layout_tpremio = new RelativeLayout.LayoutParams(tpremio.getLayoutParams().width, mH/30);
	        	layout_tpremio.leftMargin=mW/80;
	        	tpremio.setLayoutParams(layout_tpremio);
	        	tpremio.setTextSize(TypedValue.COMPLEX_UNIT_PX, mW*4/100);
	        	tpremio.setTypeface(tfnum);
	        	// p.tipo must be non-null here; only a FINAL shows the match's own prize, and
	        	// every other type shows a fixed +100.
	        	if (p.tipo.equals("FINAL")) {
	        		tpremio.setText("+ " + p.premio);
	        	} else {
	        		tpremio.setText("+ 100");
	        	}
	        	
	        	tpremio.setGravity(Gravity.CENTER_VERTICAL); 
	        	
	        	lp = new RelativeLayout.LayoutParams(mW/22, mW/22);
	        	lp.addRule(RelativeLayout.RIGHT_OF, tpremio.getId());
	        	lp.topMargin=mH/200;
	        	lp.leftMargin = mW/80;
	        	lp.rightMargin = mW/80;
	        	
	        	ioro.setLayoutParams(lp);
	        	
	        	// The play button and the result mark both sit to the right of the type label at
	        	// nearly the same spot; the end flag further down decides which one is visible.
	        	lp = new RelativeLayout.LayoutParams(mW/3-mW/20, mH/12);
	        	lp.addRule(RelativeLayout.RIGHT_OF, tt.getId());
	        	lp.topMargin=mH/22;
	        	lp.leftMargin=mW/20;
	        	juega.setLayoutParams(lp);
	        	juega.setTextSize(TypedValue.COMPLEX_UNIT_PX, mW*5/100);
	        	juega.setTypeface(tf);
	        	juega.setGravity(Gravity.CENTER);
	        	juega.setText(context.getString(R.string.l_jugar) + "!");
	        	juega.setPadding(0, 0, 0, mH/85);
	        	juega.setVisibility(View.INVISIBLE);
	        	
	        	lp = new RelativeLayout.LayoutParams(mW/3-mW/10, mH/16);
	        	lp.addRule(RelativeLayout.RIGHT_OF, tt.getId());
	        	lp.topMargin=mH/18;
	        	lp.leftMargin=mW/12;
	        	fin.setLayoutParams(lp);
	        	
	        	// The listener is attached again on every call, so a recycled row reports its
	        	// current pos. It reacts on ACTION_DOWN and returns false, so the view's own touch
	        	// handling still runs.
	        	juega.setOnTouchListener(new OnTouchListener() {
					
					@Override
					public boolean onTouch(View v, MotionEvent event) {
						
						if (event.getAction() == MotionEvent.ACTION_DOWN) {
							vtorneo.tocaAccion(pos);
	                	}
						
						return false;
					}
				});
	        	
	        	// The avatar block is mW/4+mW/13 wide and one row tall; with mW=1080 that is
	        	// 270+83=353 px.
	        	lp = new RelativeLayout.LayoutParams(mW/4+mW/13, mH/5);
	        	rela_jugs.setLayoutParams(lp);
	        	
	        	// rejilla de 2x2 avatares dentro de rela_jugs
	        	lp = new RelativeLayout.LayoutParams((mW/4+mW/13)/2, (mH/5)/2);
	        	// Each grid cell is half the block, so at 1080x1920 it is 353/2 by 384/2 =
	        	// 176x192. m2 shifts right by one cell, m3 down by one, and m4 both.
	        	int anchoCelda = lp.width;
	        	int altoCelda = lp.height;
	        	m1.setLayoutParams(lp);
	            // jug0 to jug3 are all read here before num_jugs is checked, so each must be
	            // non-null in every PartidoDto.
	            m1.setImageResource(Avatares.getAvatar(p.jug0.avatar));
	            
	            lp = new RelativeLayout.LayoutParams(anchoCelda, altoCelda);
	            lp.leftMargin=anchoCelda;
	            m2.setLayoutParams(lp);
	            m2.setImageResource(Avatares.getAvatar(p.jug1.avatar));
	            
	            lp = new RelativeLayout.LayoutParams(anchoCelda, altoCelda);
	            lp.topMargin=altoCelda;
	            m3.setLayoutParams(lp);
	            m3.setImageResource(Avatares.getAvatar(p.jug2.avatar));
	            
	            lp = new RelativeLayout.LayoutParams(anchoCelda, altoCelda);
	            lp.leftMargin=anchoCelda;
	            lp.topMargin=altoCelda;
	            m4.setLayoutParams(lp);
	            m4.setImageResource(Avatares.getAvatar(p.jug3.avatar));
	            
	            // Restores avatars that a recycled row may have hidden in an earlier 2- or
	            // 3-player layout.
	            m1.setVisibility(View.VISIBLE);
            	m2.setVisibility(View.VISIBLE);
            	m3.setVisibility(View.VISIBLE);
            	m4.setVisibility(View.VISIBLE);
	            
	            // Two players sit on the diagonal, top-left and bottom-right; three fill every
	            // cell but bottom-right; any other count shows all four.
	            if (p.num_jugs == 2) {
	            	m1.setImageResource(Avatares.getAvatar(p.jug0.avatar));
	            	m4.setImageResource(Avatares.getAvatar(p.jug1.avatar));
	            	m2.setVisibility(View.INVISIBLE);
	            	m3.setVisibility(View.INVISIBLE);
	            }
	            
	            else if (p.num_jugs == 3) {
	            	m1.setImageResource(Avatares.getAvatar(p.jug0.avatar));
	            	m2.setImageResource(Avatares.getAvatar(p.jug1.avatar));
	            	m3.setImageResource(Avatares.getAvatar(p.jug2.avatar));
	            	m4.setVisibility(View.INVISIBLE);
	            }
	            
	            else {
	            	m1.setImageResource(Avatares.getAvatar(p.jug0.avatar));
	            	m2.setImageResource(Avatares.getAvatar(p.jug1.avatar));
	            	m3.setImageResource(Avatares.getAvatar(p.jug2.avatar));
	            	m4.setImageResource(Avatares.getAvatar(p.jug3.avatar));
	            }
	            
	            // The overlay spans the whole cell and is raised above its siblings; it is shown
	            // only for finished matches.
	            vb.setLayoutParams(new RelativeLayout.LayoutParams(mW, mH/5));
	            vb.bringToFront();
	            
	            if (p.end) { // partido terminado: marcamos si lo gana o no
	            	juega.setVisibility(View.INVISIBLE);
	            	fin.setVisibility(View.VISIBLE);
	            	rela_premio.setVisibility(View.VISIBLE);
	            	vb.setVisibility(View.VISIBLE);
	            	// A win shows the check and the prize; a loss shows the cross and hides the
	            	// prize.
	            	if (p.gana) {
	            		rela_premio.setVisibility(View.VISIBLE);
	            		fin.setImageResource(R.drawable.check);
	            	} else {
	            		rela_premio.setVisibility(View.INVISIBLE);
	            		fin.setImageResource(R.drawable.cross);
	            	}
	            } else {
	            	// An open match shows only the play button; the mark, prize and overlay are
	            	// hidden.
	            	juega.setVisibility(View.VISIBLE);
	            	fin.setVisibility(View.INVISIBLE);
	            	rela_premio.setVisibility(View.INVISIBLE);
	            	vb.setVisibility(View.INVISIBLE);
	            }

	        }

	        return v;
	        
	    }
}
