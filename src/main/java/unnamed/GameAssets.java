/*
 * Lists resource file names in one array and groups them into load sets, stored as arrays of longs
 * that index that array. Entry 0 is an empty reserved name. Apart from the leading negative value
 * in MENU_ASSETS, the groups cover consecutive indices from 1 to 93 without overlap, so each file
 * belongs to exactly one group.
 */
package unnamed;

/**
 * Mapeamento dos arquivos de recursos do jogo.
 * <br>
 * Os grupos abaixo guardam índices em {@link #ASSET_FILENAMES}.
 */
public interface GameAssets {

	/**
	 * Order matters here: the groups store positions, so inserting or removing a name shifts every
	 * later index and breaks the groups that follow. Level n sits at index 49 + n, so level_10.bin
	 * is entry 59 and level_44.bin is the last, at 93.
	 */
	public final static String[] ASSET_FILENAMES = {
		"", // reservado
		"sega_small.png",
		"rp_on_white.png",
		"base_icon_large.png",
		"title_large.png",
		"rainbow_large_s700.png",
		"plank_large.png",
		"icon_large.imp",
		"charselect_large.png",
		"platform_large.png",
		"bananarotate_large.imp",
		"bananabunch_large.imp",
		"goal_large.png",
		"font_hud_large.imp",
		"monkey_large.png",
		"clock_large.png",
		"pivot_large.png",
		"particles_large.imp",
		"switch_large.png",
		"conveyor_large.imp",
		"trampoline_large.png",
		"bumper_large.png",
		"start_large.png",
		"wormhole_large.png",
		"spike_large.png",
		"hud_large.png",
		"hud_softkeys_large.png",
		"fan_large.png",
		"sky_large.imp",
		"mountains_large.imp",
		"space_large.imp",
		"planet_large.imp",
		"sea_large.imp",
		"island_large.imp",
		"ball_pink_large_opaque.png",
		"ball_blue_large_opaque.png",
		"ball_green_large_opaque.png",
		"ball_yellow_large_opaque.png",
		"font_large.imp",
		"font_large_text.imp",
		"arrow_large.png",
		"constants.dat", 
		"levels.dat",
		"logo_large.png",
		"loadingbar_large.png",
		"aiai_large.imp",
		"meemee_large.imp",
		"baby_large.imp",
		"gongon_large.imp",
		"level_00.bin",
		"level_01.bin",
		"level_02.bin",
		"level_03.bin",
		"level_04.bin",
		"level_05.bin",
		"level_06.bin",
		"level_07.bin",
		"level_08.bin",
		"level_09.bin",
		"level_10.bin",
		"level_11.bin",
		"level_12.bin",
		"level_13.bin",
		"level_14.bin",
		"level_15.bin",
		"level_16.bin",
		"level_17.bin",
		"level_18.bin",
		"level_19.bin",
		"level_20.bin",
		"level_21.bin",
		"level_22.bin",
		"level_23.bin",
		"level_24.bin",
		"level_25.bin",
		"level_26.bin",
		"level_27.bin",
		"level_28.bin",
		"level_29.bin",
		"level_30.bin",
		"level_31.bin",
		"level_32.bin",
		"level_33.bin",
		"level_34.bin",
		"level_35.bin",
		"level_36.bin",
		"level_37.bin",
		"level_38.bin",
		"level_39.bin",
		"level_40.bin",
		"level_41.bin",
		"level_42.bin",
		"level_43.bin",
		"level_44.bin",
	};

	// logotipos iniciais
	public static final long[] SPLASH_ASSETS =            new long[] { 1, 2 };
	// título e menus
	public static final long[] MENU_ASSETS =              new long[] { -4294967295L, 3, 4, 5, 6, 7, 8 };
	// elementos das fases e HUD
	public static final long[] GAMEPLAY_ASSETS =          new long[] { 9, 10, 11, 12, 13, 14, 15, 16, 17, 18, 19, 20, 21, 22, 23, 24, 25, 26, 27 };
	// planos de fundo
	public static final long[] SKY_BACKGROUND_ASSETS =    new long[] { 28, 29 };
	/**
	 * Each background set is two consecutive files, following the same pattern as the sky pair
	 * just above.
	 */
	public static final long[] SPACE_BACKGROUND_ASSETS =  new long[] { 30, 31 };
	/**
	 * This is the last background pair; BALL_ASSETS continues directly after it at index 34.
	 */
	public static final long[] SEA_BACKGROUND_ASSETS =    new long[] { 32, 33 };
	// bolas coloridas
	public static final long[] BALL_ASSETS =              new long[] { 34, 35, 36, 37 };
	// fontes, seta, dados e tela de carregamento
	public static final long[] COMMON_ASSETS =            new long[] { 38, 39, 40, 41, 42, 43, 44 };
	// personagens
	public static final long[] CHARACTER_ASSETS =         new long[] { 45, 46, 47, 48 };
	// fases
	public static final long[] LEVEL_ASSETS =             new long[] { 49, 50, 51, 52, 53, 54, 55, 56, 57, 58, 59, 60, 61, 62, 63, 64, 65, 66, 67, 68, 69,
			70, 71, 72, 73, 74, 75, 76, 77, 78, 79, 80, 81, 82, 83, 84, 85, 86, 87, 88, 89, 90,
			91, 92, 93 };

}
