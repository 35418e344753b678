/*
 * Paints a parallax background for one of four themes: a color gradient from Ui.drawGradient,
 * tiled strips of frontSprites that shift with the camera, and 20 randomly placed elements from
 * backSprites. Call setSprites before reset, because reset fills the element arrays through
 * setupElement, which leaves an element zeroed when backSprites is missing. scroll then advances
 * scrollOffset, animation frames and per-element drift, and draw reads those shared arrays on each
 * frame. Theme 3 has no elements: reset and scroll skip it, and draw paints only the gradient and
 * a moving grid.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Camadas de background.
 */
public final class Backdrop {

	/**
	 * Per-theme band values, passed with the matching row of stageColors to Ui.drawGradient; rows
	 * are indexed by theme 0 to 3.
	 */
	public static final int[][] stageLengths = { 
			{ 700, 400, 5000, 5000 },
			{ 40, 800, 5000, 5000 }, 
			{ 80, 8, 250, 5000, 5000 }, 
			{ 500, 750, 750, 750, 750, 750, 750, 750, 750, 750, 750, 750 } 
			};

	public static final int[][] stageColors = {
			{ 0x000000, 0x4878ff, 0x6fe0f4, 0xffffff },
			{ 0x52ea, 0x52ea, 0x6fe0f4, 0x8eefef, 0xffffff },
			{ 0xffdd8b, 0xff8f54, 0x3c4d9c, 0x296bb5 }, 
			{ 8192, 65280, 255, 16711935, 16776960, 65535, 16711680, 65280, 255, 16711680, 65280, 255} 
			};

	/**
	 * Indexed [theme][kind]; each entry lists the backSprites frames that an element of that kind
	 * cycles through in scroll, and drawSprites skips -1 frames. Only themes 0 to 2 have rows.
	 */
	public static final int[][][] layerSprites = {

		{ { 0 }, { 1 }, { 2 }, { 3 }, { 4 } }, 

		{ { 0 }, { 1 }, { 2 }, { 3 }, { 5, 6, 7, 8 }, { 10, 11, 12, 13 }, { 4 }, { 9 }, { 14 } },

		{ { 0 }, { 1 }, { 2 }, { 3, 4, 5 }, { 6, 7, 8 }, { -1, -1, -1, 0x10, 0x10, 0xf, 0xf, 0x9, 0xa, 0xb, 0xc, 0xb, 0xc,
				0xd, 0xd, 0xe, 0xf, 0x10, 0x10, 0x10, 0x10, -1, -1, }, { 0x11, 0x12, 0x13, 0x14, 0x15, 0x16 }, },
		};

	/**
	 * {min, max} depth per [theme][kind], drawn by setupElement. Depth divides an element's offset
	 * from the camera when it is drawn and picks its pass in the 10-to-1 layer loop, so larger
	 * values move more slowly and are painted first.
	 */
	public static final int[][][] depthRanges = {

		{ { 7, 7 }, { 4, 6 }, { 10, 10 }, { 10, 10 }, { 4, 6 } },

		{ { 2, 10 }, { 2, 10 }, { 2, 10 }, { 2, 10 }, { 2, 4 }, { 2, 3 }, { 6, 7 }, { 6, 7 }, { 6, 7 } },

		{ { 10, 10 }, { 8, 8 }, { 8, 8 }, { 2, 2 }, { 3, 3 }, { 9, 9 }, { 2, 2 } }, };

	// pesos do sorteio do tipo de cada elemento
	public static final int[][] kindWeights = {

		{ 5, 2, 5, 5, 2 },

		{ 20, 20, 20, 20, 6, 6, 8, 8, 8 },

		{ 5, 8, 8, 2, 3, 6, 0 }, };

	// the time period to update from one sprite to the next, if two different
	// sprites are wanted instead of being static on one of them.

	public static final int[][] periodTable = {

		{ 1, 1, 1, 1, 1 },

		{ 1, 1, 1, 1, 250, 150, 1, 1, 1 },

		{ 1, 1, 1, 250, 150, 300, 100 }
	};

	/**
	 * Per-element state, 20 entries each. After reset, xs and ys hold pixels shifted left 12 bits,
	 * so scroll can move them by fractions of a pixel. flips is handed to drawTransformed
	 * unchanged.
	 */
	private int[] xs, ys, depths, kinds, frames, flips;
	private int width, height;
	public int theme;
	private FrameImage frontSprites, backSprites;
	
	/**
	 * Sum of every scrollMod passed to scroll, counted for theme 3 as well; it is divided by
	 * periodTable to choose animation frames.
	 */
	public int scrollOffset;

	/**
	 * Cria uma camada de background de acordo com o tema selecionado no jogo.
	 * @param width  Comprimento da janela
	 * @param height Altura da janela
	 * @param theme  Tema que compõe o background. 
	 */
	public Backdrop(int width, int height, int theme) {
		this.width = width;
		this.height = height;
		this.theme = theme;
	}

	/**
	 * Seta os sprites de background.
	 * @param frontSprites Sprites frontais.
	 * @param backSprites  Sprites trazeiros.
	 */
	public final void setSprites(FrameImage frontSprites, FrameImage backSprites) {
		this.frontSprites = frontSprites;
		this.backSprites = backSprites;
	}

	/**
	 * The range grows with depth so that, after drawSprites divides by the same depth, elements
	 * spread over about ±width. With depth 4 and width 320, x is drawn between -1280 and 1280.
	 */
	private static int[] randomPair(int depth, int width, int height) {
		int x = ByteUtil.randomBetween(-width * depth, width * depth), y = ByteUtil.randomBetween(-height * depth, height * depth);

		return new int[] { x, y };
	}

	private void setupElement(int i) {
		if (backSprites == null)
			return;

		// A kind is picked using this theme's weights. The kind indexes layerSprites, depthRanges,
		// kindWeights and periodTable.
		final int kind = ByteUtil.randomWeightedIndex(kindWeights[theme]);

		this.kinds[i] = kind;
		this.frames[i] = layerSprites[theme][kind][0];
		this.flips[i] = 0;

		// The area is 4/3 of the screen, so elements wrap just off-screen; a width of 240 gives w
		// 320.
		int w = this.width * 4 / 3, h = this.height * 4 / 3;
		this.depths[i] = ByteUtil.randomBetween(depthRanges[theme][kind][0], depthRanges[theme][kind][1]);

		final int[] position = randomPair(this.depths[i], w, h);

		this.xs[i] = position[0];
		this.ys[i] = position[1];

		// Themes 0 and 1 keep the random position. Theme 2 pins each kind to a fixed row, and
		// kinds 1 and 2 are spread along x by slot and depth, so slot 3 at depth 8 gives x = 2640.
		// These values are pixels, and reset shifts them later.
		switch (this.theme) {
		case 1:
			break;

		case 2:
			switch (kind) {
			case 0:
				ys[i] = 20;
				break;
			case 1:
				ys[i] = 260;
				xs[i] = (i * depths[i]) * 110;
				break;
			case 2:
				ys[i] = 40;
				xs[i] = (i * depths[i]) * 110;
				break;
			case 3:
				ys[i] = 240;
				break;
			case 4:
				ys[i] = 280;
				break;
			case 5:
				ys[i] = 60;
				break;
			case 6:
				ys[i] = 160;
				break;
			}
			break;
		}
	}

	/**
	 * Reseta o background.
	 */
	public final void reset() {
		if (this.theme == 3)
			return;

		final int num = 20;
		this.xs = new int[num];
		this.ys = new int[num];
		this.depths = new int[num];
		this.kinds = new int[num];
		this.frames = new int[num];
		this.flips = new int[num];

		for (int i = 0; i < num; ++i) {
			this.setupElement(i);
		}

		// This runs only after every element is placed, because setupElement writes plain pixel
		// values; each shift multiplies by 4096.
		for (int i = 0; i < num; ++i) {
			xs[i] = (xs[i] << 12);
			ys[i] = (ys[i] << 12);
		}
	}

	/**
	 * Efetua a rolagem do background.
	 * @param scrollMod Velocidade de rolagem.
	 */
	public final void scroll(int scrollMod) {
		this.scrollOffset += scrollMod;

		if (this.theme == 3)
			return;

		final int num = 20;
		for (int i = 0; i < num; ++i) {
			final int kind = kinds[i];
			// Adding the slot index staggers elements of one kind. With period 250, scrollOffset
			// 600, slot 3 and four frames, the index is (2 + 3) % 4 = 1.
			frames[i] = layerSprites[theme][kind][((scrollOffset / periodTable[theme][kind]) + i)
					% layerSprites[theme][kind].length];
			switch (this.theme) {
			case 0:
				switch (kind) {
				case 1:
					// The offset grows with the slot, from 0 to 450 per scroll unit, and even
					// slots move the other way. Because x and y shift together, the element moves
					// along a diagonal.
					int dx = 50 * (i % 10) * scrollMod;
					if (i % 2 == 0)
						dx = -dx;
					xs[i] -= dx;
					ys[i] -= dx;
					break;
				case 4:
					dx = 500 * scrollMod;
					if (i % 2 == 0)
						dx = -dx;
					xs[i] -= dx;
					ys[i] += Ui.randomDrift(0, 20480, 1);
					break;
				}
				break;

			case 1:
				switch (kind) {
				case 0:
				case 1:
				case 2:
				case 3:
					// Moves are in 12-bit fixed point, so 500 per unit is about 0.12 pixel. The
					// flip alternates with slot parity.
					xs[i] -= 500 * scrollMod;
					flips[i] = 2;
					if (i % 2 == 0)
						flips[i] = 0;
					break;
				case 4:
				case 5:
					int dx = 625 * scrollMod;
					flips[i] = 2;
					// Every third slot gets flip 0 and reverses direction.
					if (i % 3 == 0) {
						flips[i] = 0;
						dx = -dx;
					}
					xs[i] += dx;
					break;
				case 6:
				case 7:
				case 8:
					ys[i] -= 125 * scrollMod;
					break;
				}
				break;

			case 2:
				switch (kind) {
				case 3:
				case 5:
					xs[i] -= 310 * scrollMod;
					break;
				}
				break;
			}
		}
	}

	/**
	 * Desenha o background de acordo com os parâmetros.
	 * @param g Objeto gráfico.
	 * @param x Coordenada X alvo.
	 * @param y Coordenada Y alvo.
	 */
	public final void draw(Graphics g, int x, int y) {
		if (g == null)
			return;

		// A negative camera x is clamped to 0 before any layer uses it.
		x = x < 0 ? 0 : x;
		// Layers are painted back to front: gradient, mid layers, then back layers and sprites.
		// Theme 2 draws its sprites before its back layer, so that layer covers them. Theme 3 adds
		// nothing after drawMidLayers, which has no case for it.
		drawBackdrop(g, x, y);
		drawMidLayers(g, x, y);
		if (theme == 0) {
			drawBackLayers(g, x, y);
			drawSprites(g, x, y);
		}
		else if(theme == 2){
			drawSprites(g,x,y);
			drawBackLayers(g, x, y);
		}
		else if (theme == 1) {
			drawBackLayers(g, x, y);
			drawSprites(g, x, y);
		}

	}

	private void drawSprites(Graphics g, int x, int y) {
		if(backSprites==null || frontSprites == null){
			return;
		}
		final int w = this.width * 4 / 3, h = this.height * 4 / 3;

		if (theme == 2) {
			y = 0;
		}

		final int layerNum = 10;
		// The deepest layer goes first, so nearer elements are painted over farther ones.
		for (int layer = layerNum; layer > 0; layer--) {
			for (int i = 0; i < 20; ++i) {
				if (depths[i] != layer || frames[i] == -1) {
					continue;
				}
				// Parallax divides the offset from the camera in pixels by depth. With xs at pixel
				// 500, x 100 and depth 4, tileX is 100; wrap(100, 320) gives -220, and adding half
				// of a 240 width puts the element at -100.
				final int tileX = ((xs[i] >> 12) - x) / depths[i];
				final int tileY = ((ys[i] >> 12) - y) / depths[i];

				int drawY;
				int drawX;

				if (theme != 2) {
					drawY = wrap(tileY, h) + (this.height >> 1);
					drawX = wrap(tileX, w) + (this.width >> 1);
				} else {
					// Theme 2 ignores camera y and keeps elements in a 400-pixel band starting at
					// mid-screen. It wraps x over a span six times wider.
					drawY = wrap(tileY, 200) + (this.height >> 1) + 200;
					drawX = (wrap(tileX, w * 6) + (this.width >> 1)) * 1;
				}

				// Theme 0 draws only frames 1 and 4 here. drawMidLayers draws its other frames
				// before the back layers, so these two end up on top.
				if (this.theme == 0) {
					if (frames[i] == 1 || frames[i] == 4) {
						backSprites.drawTransformed(g, drawX, drawY, frames[i], flips[i]);
					}
				} else {
					backSprites.drawTransformed(g, drawX, drawY, frames[i], flips[i]);
				}
			}
		}
	}

	private void drawBackLayers(Graphics g, int x, int y) {
		int mountainTX, sunOffset, mountainTY, sunY;

		if (frontSprites == null)
			return;

		switch (theme) {
		case 0:
			// Camera y moves these layers at 1/6 and 1/5 speed, and Math.max keeps them from
			// rising above a floor. With height 320 and y 1200, sunOffset is max(320, 180) = 320.
			sunOffset = Math.max(height + 0, (height - (y / 6)) + 60);
			mountainTY = Math.max(50, (height - (y / 5)) + 50);
			mountainTX = Math.max(-30, -(x / 5) + 150);
			frontSprites.draw(g, 0, sunOffset, 0);
			frontSprites.draw(g, mountainTX, mountainTY, 1);
			break;

		case 1:
			break;

		case 2:
			sunY = (height - (y / 8)) + 50;
			// Frame 0 is tiled every 212 px at half camera speed and never rises above height -
			// 50.
			drawLayer(g, 0, 212, -(x >> 1) - 212, Math.max(height - 50, sunY));
			break;
		}
	}

	private void drawMidLayers(Graphics g, int x, int y) {
		if (frontSprites == null)
			return;

		switch (theme) {
		case 0:
			if (backSprites == null)
				return;

			final int w = this.width * 4 / 3, h = this.height * 4 / 3;
			final int layerNum = 10;
			for (int layer = layerNum; layer > 0; layer--) {
				for (int i = 0; i < 20; ++i) {
					if (depths[i] != layer) {
						continue;
					}

					final int tileX = ((xs[i] >> 12) - x) / depths[i];
					final int tileY = ((ys[i] >> 12) - y) / depths[i];
					int drawX = wrap(tileX, w) + (this.width >> 1);
					int drawY = wrap(tileY, h) + (this.height >> 1);

					if (frames[i] != 1 && frames[i] != 4) {
						backSprites.drawTransformed(g, drawX, drawY, frames[i], flips[i]);
					}
				}
			}
			break;

		case 1:
			// Three strips go from far to near at 1/8, 1/4 and 1/2 of camera x. Frame 1 is drawn
			// first, so frame 2 overlaps both others.
			int farX = -(x >> 3) - 20;
			int midX = -(x >> 2);
			int nearX = -(x >> 1);
			int farY = Math.max(this.height + 10, (this.height - (y / 5)) + 40);
			int midY = Math.max(this.height + 10, (this.height - (y / 15)) + 40);
			int nearY = Math.max(this.height + 10, (this.height - (y / 20)) + 40);
			drawLayer(g, 1, 302, farX, farY);
			drawLayer(g, 0, 302, midX, midY);
			drawLayer(g, 2, 302, nearX, nearY);
			break;

		case 2:
			drawLayer(g, 1, 240, -(x >> 4) - 240, 100);
			int seaY = Math.max(this.height - 10, (this.height - (y / 20)) + 25);
			drawLayer(g, 2, 180, -(x >> 2) - 180, seaY);
			break;
		}
	}

	// repete o quadro horizontalmente a cada span pixels
	private void drawLayer(Graphics g, int frame, int span, int x, int y) {
		// Draws copies every span pixels from x until 2*span. Copies at or left of -span
		// are skipped as fully off screen.
		for (; x < span + span; x += span) {
			// With span 302 and a start of -350, the copy at -350 is skipped, copies at -48, 254
			// and 556 are drawn, and 858 ends the loop.
			if (x > -span) {
				frontSprites.draw(g, x, y, frame);
			}
		}
	}

	private void drawBackdrop(Graphics g, int x, int y) {
		int offsetY = -y;

		if (g == null) {
			return;
		}
		// Theme 3 shifts the gradient four times as fast as the camera, while themes 0 and 2 keep
		// it fixed.
		if (theme == 3) {
			offsetY *= 4;
		} else if (theme == 0 || theme == 2) {
			offsetY = 0;
		}
		Ui.drawGradient(g, stageLengths[theme], stageColors[theme], 24, 0, width, 0, height, offsetY);

		if (theme == 3) {
			// The grid moves at a quarter of camera speed, and drawGrid doubles that offset.
			drawGrid(g, x >> 2, y >> 2, 60);
		}
	}

	private void drawGrid(Graphics g, int x, int y, int w) {
		for (int column = 0; column < (width / w) + 2; ++column) {
			for (int row = -1; row < (height / w) + 2; ++row) {
				// Odd rows shift one cell right, making a checkerboard whose columns are 2w apart.
				// For row -1, Java's remainder is -1, so that row shifts left by w and the pattern
				// still alternates.
				final int cellX = (column * w * 2) + (w * (row % 2));
				final int cellY = (row * w);
				// The fill uses the current color of g.
				g.fillRect(cellX - (x % w) * 2, cellY - (y % w) * 2, w, w);
			}
		}
	}

	// repete o valor no intervalo de -limit a limit
	private static int wrap(int value, int limit) {
		// Maps value into a band of width 2*limit. With value 250 and 100 the result
		// is 250 % 200 - 100 = -50.
		final int res = value > 0 ? value % (limit * 2) - limit : value
				% (limit * 2) + limit;
		// Under %, a negative input keeps its sign, so limit is added instead: -250 with limit 100
		// gives -50 + 100 = 50. Zero takes that branch and returns limit.
		return res;
	}
}
