package unnamed;

import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;

/**
 * Classe responsável pela execução de musicas.
 */
public final class MusicPlayer {

	/**
	 * Holds -1 when nothing has started, after stop(), after a new set, or after a failed play, so
	 * the next play() builds a new player.
	 */
	public static int currentTrack = -1;

	// pares de arquivo e tipo MIME
	public static final String[] trackTable = { 
		"/SMB_opening_mod1.mid", "audio/midi", //OPENING
		"/SMB_tune5_sky_mod1.mid", "audio/midi", //TUNE 1
		"/SMB_tune1_mini07_mod1.mid", "audio/midi",
		"/SMB_island.mid", "audio/midi", //TUNE 2 (island)
		"/SMB_tune4_bonus_mod1.mid", "audio/midi", //BONUS
		null, null, //Not Use yet 
		null, null, //Not Use yet 
		null, null, //Not Use yet 
		null, null, //Not Use yet 
		null, null, //Not Use yet 
		"/SMB_lose.mid", "audio/midi", //LOSING
		"/SMB_win.mid", "audio/midi", //VICTORY 
		null, null, //Not Use yet 
		null, null //Not Use yet 
	};

	// Music selection by set.
	public static final int[][] trackLayout = { 
			{ 0, 5, 6,  7, 8, 9 },	/* SET00 */ 
			{ -1, 10, 11, 12, 13, 4 } };	/* SET01 */
	
	/**
	 * trackBase is offset + 100. An index equal to it picks trackTable entry (trackBase - 100)
	 * directly, so selectSet(x, 3) makes play(103) loop entry 3.
	 */
	public static int currentSet = -1, trackBase = 100;
	public static Player player = null;

	/**
	 * Seleciona um set de músicas.
	 */
	public static void selectSet(int trackSet, int offset) {
		// Reselecting the same set and offset leaves the state unchanged.
		if (currentSet == trackSet && trackBase == offset + 100) {
			return;
		}
		currentSet = trackSet;
		trackBase = (offset + 100);
		currentTrack = -1;
	}

	/**
	 * Executa uma música dado seu índice.
	 */
	public static void play(int index) {

		// Verifica se o track existe
		if (index != trackBase && trackLayout[currentSet][index] == -1) {
			return;
		}

		try {

			if (player != null) {
				player.stop();
			}

			// For the same index the existing player is rewound and restarted instead of being
			// rebuilt.
			if (index != currentTrack) {

				if (player != null) {
					if (player.getState() != Player.CLOSED) {
						player.close();
					}
				}

				if (index == trackBase) {
					// a faixa base toca em loop
					player = Manager.createPlayer("".getClass().getResourceAsStream(trackTable[(trackBase - 100) << 1]),
							trackTable[((trackBase - 100) << 1) + 1]);
					player.setLoopCount(-1);
				} else {
					int trackIndex = trackLayout[currentSet][index];
					player = Manager.createPlayer("".getClass().getResourceAsStream(trackTable[trackIndex << 1]),
							trackTable[(trackIndex << 1) + 1]);
				}

				player.realize();
				player.prefetch();

			} else {
				player.setMediaTime(0);
			}

			player.start();
			currentTrack = index;

		} catch (Throwable t) {
			t.printStackTrace();
			// Any failure clears currentTrack, so the next call rebuilds the player instead of
			// reusing a broken one.
			currentTrack = -1;
		}
	}

	/**
	 * Para de executar a música atual.
	 */
	public static void stop() {

		if (player != null) {
			try {
				player.stop();
				// Clearing currentTrack makes the next play() recreate the player. pause() keeps
				// it, so playing the same index reuses the player.
				currentTrack = -1;

			} catch (MediaException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Pause the current player.
	 */
	public static void pause() {

		if (player != null) {
			try {
				player.stop();

			} catch (MediaException t) {
				t.printStackTrace();
			}
		}
	}
}
