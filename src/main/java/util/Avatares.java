/*
 * Maps avatar indices to drawable resources and holds the data used to dress bots: first names and
 * avatar indices grouped by gender. getAvatar is the lookup that never throws, because an index
 * outside the table falls back to entry 0. generaGenero draws 0 or 1 with Util.aleatorio, and that
 * value selects which pair of arrays a bot takes its name and avatar from. The name arrays and the
 * avatar index arrays hold 16 entries each, so the same random position is valid in either array
 * of a gender.
 */
package util;

import txl.Chinchon.R;

/**
 * Avatares de los jugadores (R.drawable.avatar_0 .. avatar_185) y nombres de los bots.
 */
public class Avatares {

	/**
	 * Equals the length of AVATARES (entries 0 to 185); UserItemAdapter checks indices against it,
	 * so adding a drawable means raising this count as well as extending the table.
	 */
	public static final int NUM_AVATARES = 186;

	// R.drawable.* no son final, por eso la tabla se rellena en un inicializador de array.
	private static final int[] AVATARES = {
		R.drawable.avatar_0, R.drawable.avatar_1, R.drawable.avatar_2, R.drawable.avatar_3, R.drawable.avatar_4, R.drawable.avatar_5,
		R.drawable.avatar_6, R.drawable.avatar_7, R.drawable.avatar_8, R.drawable.avatar_9, R.drawable.avatar_10, R.drawable.avatar_11,
		R.drawable.avatar_12, R.drawable.avatar_13, R.drawable.avatar_14, R.drawable.avatar_15, R.drawable.avatar_16, R.drawable.avatar_17,
		R.drawable.avatar_18, R.drawable.avatar_19, R.drawable.avatar_20, R.drawable.avatar_21, R.drawable.avatar_22, R.drawable.avatar_23,
		R.drawable.avatar_24, R.drawable.avatar_25, R.drawable.avatar_26, R.drawable.avatar_27, R.drawable.avatar_28, R.drawable.avatar_29,
		R.drawable.avatar_30, R.drawable.avatar_31, R.drawable.avatar_32, R.drawable.avatar_33, R.drawable.avatar_34, R.drawable.avatar_35,
		R.drawable.avatar_36, R.drawable.avatar_37, R.drawable.avatar_38, R.drawable.avatar_39, R.drawable.avatar_40, R.drawable.avatar_41,
		R.drawable.avatar_42, R.drawable.avatar_43, R.drawable.avatar_44, R.drawable.avatar_45, R.drawable.avatar_46, R.drawable.avatar_47,
		R.drawable.avatar_48, R.drawable.avatar_49, R.drawable.avatar_50, R.drawable.avatar_51, R.drawable.avatar_52, R.drawable.avatar_53,
		R.drawable.avatar_54, R.drawable.avatar_55, R.drawable.avatar_56, R.drawable.avatar_57, R.drawable.avatar_58, R.drawable.avatar_59,
		R.drawable.avatar_60, R.drawable.avatar_61, R.drawable.avatar_62, R.drawable.avatar_63, R.drawable.avatar_64, R.drawable.avatar_65,
		R.drawable.avatar_66, R.drawable.avatar_67, R.drawable.avatar_68, R.drawable.avatar_69, R.drawable.avatar_70, R.drawable.avatar_71,
		R.drawable.avatar_72, R.drawable.avatar_73, R.drawable.avatar_74, R.drawable.avatar_75, R.drawable.avatar_76, R.drawable.avatar_77,
		R.drawable.avatar_78, R.drawable.avatar_79, R.drawable.avatar_80, R.drawable.avatar_81, R.drawable.avatar_82, R.drawable.avatar_83,
		R.drawable.avatar_84, R.drawable.avatar_85, R.drawable.avatar_86, R.drawable.avatar_87, R.drawable.avatar_88, R.drawable.avatar_89,
		R.drawable.avatar_90, R.drawable.avatar_91, R.drawable.avatar_92, R.drawable.avatar_93, R.drawable.avatar_94, R.drawable.avatar_95,
		R.drawable.avatar_96, R.drawable.avatar_97, R.drawable.avatar_98, R.drawable.avatar_99, R.drawable.avatar_100, R.drawable.avatar_101,
		R.drawable.avatar_102, R.drawable.avatar_103, R.drawable.avatar_104, R.drawable.avatar_105, R.drawable.avatar_106, R.drawable.avatar_107,
		R.drawable.avatar_108, R.drawable.avatar_109, R.drawable.avatar_110, R.drawable.avatar_111, R.drawable.avatar_112, R.drawable.avatar_113,
		R.drawable.avatar_114, R.drawable.avatar_115, R.drawable.avatar_116, R.drawable.avatar_117, R.drawable.avatar_118, R.drawable.avatar_119,
		R.drawable.avatar_120, R.drawable.avatar_121, R.drawable.avatar_122, R.drawable.avatar_123, R.drawable.avatar_124, R.drawable.avatar_125,
		R.drawable.avatar_126, R.drawable.avatar_127, R.drawable.avatar_128, R.drawable.avatar_129, R.drawable.avatar_130, R.drawable.avatar_131,
		R.drawable.avatar_132, R.drawable.avatar_133, R.drawable.avatar_134, R.drawable.avatar_135, R.drawable.avatar_136, R.drawable.avatar_137,
		R.drawable.avatar_138, R.drawable.avatar_139, R.drawable.avatar_140, R.drawable.avatar_141, R.drawable.avatar_142, R.drawable.avatar_143,
		R.drawable.avatar_144, R.drawable.avatar_145, R.drawable.avatar_146, R.drawable.avatar_147, R.drawable.avatar_148, R.drawable.avatar_149,
		R.drawable.avatar_150, R.drawable.avatar_151, R.drawable.avatar_152, R.drawable.avatar_153, R.drawable.avatar_154, R.drawable.avatar_155,
		R.drawable.avatar_156, R.drawable.avatar_157, R.drawable.avatar_158, R.drawable.avatar_159, R.drawable.avatar_160, R.drawable.avatar_161,
		R.drawable.avatar_162, R.drawable.avatar_163, R.drawable.avatar_164, R.drawable.avatar_165, R.drawable.avatar_166, R.drawable.avatar_167,
		R.drawable.avatar_168, R.drawable.avatar_169, R.drawable.avatar_170, R.drawable.avatar_171, R.drawable.avatar_172, R.drawable.avatar_173,
		R.drawable.avatar_174, R.drawable.avatar_175, R.drawable.avatar_176, R.drawable.avatar_177, R.drawable.avatar_178, R.drawable.avatar_179,
		R.drawable.avatar_180, R.drawable.avatar_181, R.drawable.avatar_182, R.drawable.avatar_183, R.drawable.avatar_184, R.drawable.avatar_185
	};

	/**
	 * Sixteen names, matching the length of ava_mujer, so one random position can index both
	 * arrays.
	 */
	public static final String[] NOMBRE_MUJERES = {
		"Mar\u00eda", "Carmen", "Ana", "Luc\u00eda", "Laura", "Marta", "Elena", "Sara",
		"Paula", "Cristina", "Isabel", "Pilar", "Rosa", "Sof\u00eda", "Julia", "Alba"
	};

	/**
	 * Sixteen names, matching the length of ava_hombre, so one random position can index both
	 * arrays.
	 */
	public static final String[] NOMBRE_HOMBRES = {
		"Antonio", "Manuel", "Jos\u00e9", "Francisco", "David", "Juan", "Javier", "Daniel",
		"Carlos", "Miguel", "Pedro", "Pablo", "Luis", "Sergio", "Alberto", "Fernando"
	};

	// Indices de avatar (0..NUM_AVATARES-1) que usan los bots segun su genero.
	public static final int[] ava_mujer = {
		1, 3, 5, 7, 9, 11, 13, 15, 17, 19, 21, 23, 25, 27, 29, 31
	};

	/**
	 * Even indices from 0 to 30, while ava_mujer holds the odd ones from 1 to 31, so the two
	 * groups never share an avatar and all of them are inside the table.
	 */
	public static final int[] ava_hombre = {
		0, 2, 4, 6, 8, 10, 12, 14, 16, 18, 20, 22, 24, 26, 28, 30
	};

	// Imagen del avatar; un indice fuera de rango da el avatar 0.
	public static int getAvatar(int index) {
		// Checking against AVATARES.length rather than NUM_AVATARES keeps the lookup in bounds
		// even if the two ever differ; for example index -1 or 186 both return the avatar_0
		// resource.
		if (index < 0 || index >= AVATARES.length) return AVATARES[0];
		return AVATARES[index];
	}

	// 1 = mujer, 0 = hombre, al azar.
	public static int generaGenero() {
		// aleatorio(0, 1) computes 0 + nextInt(2), so the result is only ever 0 or 1, each about
		// equally likely.
		return Util.aleatorio(0, 1);
	}
}
