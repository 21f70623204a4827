/*
 * Builds each row of a ranking list: a position label, an avatar image, a nick that is cut with an
 * ellipsis, and a points label on the right. Each time getView runs it recycles or inflates the
 * row, then sets every child's size in pixels from the screen width and height given to the
 * constructor, so rows scale with the screen and not with density. The avatar arrives as text and
 * is parsed here; if it is not a number in range, the row shows R.drawable.sombra instead of an
 * avatar.
 */
package util;

import android.content.Context;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;

import txl.Chinchon.R;

/**
 * Filas del ranking (R.layout.lista_puntuaciones): posicion, avatar, nick y puntos.
 * Los tamanos salen de mW/mH (ancho y alto de la pantalla, en ese orden). La fila debe ser un
 * RelativeLayout con los hijos lposicion, iavatar, lnombre y lpuntuacion.
 */
public class UserItemAdapter extends ArrayAdapter<UserRecord> {

	/**
	 * Same list handed to super, so getView reads the rows the ArrayAdapter shows and any change
	 * to this list changes the rows.
	 */
	private ArrayList<UserRecord> users;
	private Context context;
	private int layout;
	/**
	 * Screen width in pixels; every width, margin and text size below is a fraction of it.
	 */
	private int mW;
	/**
	 * Screen height in pixels; it only sets the avatar's top and bottom margins.
	 */
	private int mH;

	public UserItemAdapter(Context context, int layoutResId, ArrayList<UserRecord> items, int w, int h) {
		super(context, layoutResId, items);
		this.users = items;
		this.context = context;
		this.layout = layoutResId;
		mW = w;
		mH = h;
	}

	@Override
	public View getView(int pos, View convertView, ViewGroup parent) {
		View v = convertView;

		// A recycled row already has its children, and getView gives them new layout params on
		// every call, so the old sizes never carry over.
		if (v == null) {
			LayoutInflater vi = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			v = vi.inflate(layout, null);
		}

		Typeface tf = Typeface.createFromAsset(context.getAssets(), "fonts/BRLNSDB.TTF");

		// Rows are read by position from the list passed to the constructor; a null entry leaves
		// the recycled or freshly inflated view as it is.
		UserRecord u = users.get(pos);
		if (u != null) {
			TextView tpos = (TextView)v.findViewById(R.id.lposicion);
			ImageView iava = (ImageView)v.findViewById(R.id.iavatar);
			TextView tnick = (TextView)v.findViewById(R.id.lnombre);
			TextView tpuntos = (TextView)v.findViewById(R.id.lpuntuacion);

			// La lista ocupa (mW/6)*5-mW/20 de ancho en V_Home.
			int ancho = (mW/6)*5 - mW/20;
			// With mW = 1080 the row width is 180*5 - 54 = 846, lado = 108, wpos = 108, wpuntos =
			// 270, and the margins are 21 and 27, so the nick gets 846-108-108-270-21-27 = 312 px.
			int lado = mW/10;
			int wpos = mW/10;
			int wpuntos = mW/4;
			int wnick = ancho - wpos - lado - wpuntos - mW/50 - mW/40;
			// On very narrow screens the subtraction could go negative, which is not a valid
			// LayoutParams width, so the nick collapses to zero instead.
			if (wnick < 0) wnick = 0;

			// POSICION
			RelativeLayout.LayoutParams ppos = new RelativeLayout.LayoutParams(wpos, lado);
			ppos.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
			ppos.addRule(RelativeLayout.CENTER_VERTICAL);
			tpos.setLayoutParams(ppos);
			tpos.setGravity(Gravity.CENTER);
			tpos.setTextSize(TypedValue.COMPLEX_UNIT_PX, (mW*4)/100);
			tpos.setTypeface(tf);
			tpos.setText(u.posicion);

			// AVATAR
			RelativeLayout.LayoutParams pava = new RelativeLayout.LayoutParams(lado, lado);
			// RIGHT_OF needs the children to have ids in the row layout; without them the avatar
			// would not be placed after the position label.
			pava.addRule(RelativeLayout.RIGHT_OF, tpos.getId());
			pava.addRule(RelativeLayout.CENTER_VERTICAL);
			pava.topMargin = mH/200;
			pava.bottomMargin = mH/200;
			iava.setLayoutParams(pava);
			// A null, blank or non-numeric avatar string throws inside the try and ima stays -1,
			// so the row shows the shadow image and does not crash.
			int ima = -1;
			try {
				ima = Integer.valueOf(u.avatar.trim());
			} catch (Exception e) {}
			// Out-of-range values get the shadow image here, not avatar 0, because getAvatar's own
			// fallback is never reached.
			if (ima >= 0 && ima < Avatares.NUM_AVATARES)
				iava.setImageResource(Avatares.getAvatar(ima));
			else
				iava.setImageResource(R.drawable.sombra);

			// NICK
			RelativeLayout.LayoutParams pnick = new RelativeLayout.LayoutParams(wnick, lado);
			pnick.addRule(RelativeLayout.RIGHT_OF, iava.getId());
			pnick.addRule(RelativeLayout.CENTER_VERTICAL);
			pnick.leftMargin = mW/50;
			tnick.setLayoutParams(pnick);
			tnick.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
			tnick.setSingleLine(true);
			tnick.setEllipsize(TextUtils.TruncateAt.END);
			tnick.setTextSize(TypedValue.COMPLEX_UNIT_PX, (mW*4)/100);
			tnick.setTypeface(tf);
			tnick.setText(u.nick);

			// PUNTOS
			RelativeLayout.LayoutParams ppuntos = new RelativeLayout.LayoutParams(wpuntos, lado);
			ppuntos.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			ppuntos.addRule(RelativeLayout.CENTER_VERTICAL);
			ppuntos.rightMargin = mW/40;
			tpuntos.setLayoutParams(ppuntos);
			tpuntos.setGravity(Gravity.CENTER_VERTICAL | Gravity.RIGHT);
			tpuntos.setSingleLine(true);
			tpuntos.setTextSize(TypedValue.COMPLEX_UNIT_PX, (mW*4)/100);
			tpuntos.setTypeface(tf);
			tpuntos.setText(u.puntos);
		}

		return v;
	}
}
