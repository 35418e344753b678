/*
 * Keeps a fixed pool of particles in parallel arrays, plus ten emitter slots that fill the pool
 * over time. spawn configures an emitter and returns its slot id. update first moves and ages live
 * particles, then lets each due emitter start particles in free pool slots. render draws each
 * particle whose life is above zero. Positions are fixed point with 12 fractional bits and go
 * through Ui.toPixel when drawn, and elapsed is the shared clock for emitter timing.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public class ParticleSystem {
	private int capacity;
	/**
	 * Per-particle state sized by the constructor. A slot is free when life is 0 or less, and
	 * owner holds the emitter slot that started the particle.
	 */
	public int[ ] posX, posY, velX, velY, life, owner, kind;
	/**
	 * Per-emitter settings, one entry per slot of the ring.
	 */
	public int[ ] originX = new int[10], originY = new int[10], spanX = new int[10], spanY = new int[10], period = new int[10], duration = new int[10], nextSpawn = new int[10], typeId = new int[10];
	public boolean[ ] active = new boolean[10];
	public int[ ] repeatCount = new int[10];
	private int head;
	private int elapsed;

	public ParticleSystem( int totalCapacity ) {
		capacity = totalCapacity;
		posX = new int[ totalCapacity ];
		posY = new int[ totalCapacity ];
		velX = new int[ totalCapacity ];
		velY = new int[ totalCapacity ];
		life = new int[ totalCapacity ];
		owner = new int[ totalCapacity ];
		kind = new int[ totalCapacity ];
	}
	
	/**
	 * head starts at 0, so the first call uses slot 1 and the eleventh call reuses it. That
	 * overwrites the emitter while its particles keep the old owner id.
	 */
	public final int spawn( int srcX, int srcY, int spanWidth, int spanHeight, int ttl, int spawnInterval, int spawns, int typeId )
	 {
		// take the next of the 10 emitter slots, in a circle
		head++;
		head %= 10;
		originX[ head ] = srcX;
		originY[ head ] = srcY;
		spanX[ head ] = spanWidth;
		spanY[ head ] = spanHeight;
		duration[ head ] = ttl;
		period[ head ] = spawnInterval;
		nextSpawn[ head ] = elapsed + spawnInterval;
		this.typeId[ head ] = typeId;
		active[ head ] = true;
		repeatCount[ head ] = spawns;
		
		return head;
	}
	
	public final void setOrigin( int emitterId, int x, int y ) {
		originX[ emitterId ] = x;
		originY[ emitterId ] = y;
	}
	
	/**
	 * When calm is false, live particles keep running until their life ends.
	 */
	public final void release( int emitterId, boolean calm ) {
		active[ emitterId ] = false;
		
		// instantly kill particles
		if ( calm ) {
			for ( int i = 0; i < capacity; ++i ) {
				if ( owner[ i ] != emitterId ) continue;
				
				// kill particle
				life[ i ] = 0;
			}
		}
	}
	
	public final void update( int deltaMs ) {
		elapsed += deltaMs;
		
		// update particles
		for ( int i = 0; i < capacity; ++i ) {
			if ( life[ i ] <= 0 ) continue;
			
			step( i, deltaMs );
		}
		
		// update emitters
		for ( int i = 0; i < 10; ++i ) {
			if ( !( active[ i ] ) || nextSpawn[ i ] > elapsed ) continue;
			
			final int t = period[ i ];
			final int dt = ( elapsed - nextSpawn[ i ] );
			// This is the number of particles for this tick. With period 100 and elapsed 250 past
			// nextSpawn, s is 2; a smaller overshoot still gives 1.
			int s = dt / t;
			if ( s == 0 ) s = 1;
			for ( int j = 0 ; j < s; ++j ) {
				final int newParticle = findFreeSlot();
				// When the pool is full, the particle is dropped and repeatCount is not spent.
				if ( newParticle == -1 ) continue;
				
				initParticle( newParticle, i );
			}
			
			// The next spawn is measured from now, so time left over past the previous due point
			// is not carried forward.
			nextSpawn[ i ] = ( elapsed + period[ i ] );
		}
	}
	
	public final int findFreeSlot() {
		for ( int i = 0; i < capacity; ++i ) {
			if ( life[ i ] <= 0 ) return i;
		}
		return -1;
	}
	
	public void step( int particle, int deltaMs ) {
		// Velocity is in fixed-point units per second, and deltaMs is in milliseconds.
		posX[ particle ] += ( ( velX[ particle ] * deltaMs ) / 1000 );
		posY[ particle ] += ( ( velY[ particle ] * deltaMs ) / 1000 );
		life[ particle ] -= deltaMs;
	}
	
	public void initParticle( int p, int emitter ) {
		// -1 means unlimited spawns; at 0 the emitter is released
		if ( repeatCount[ emitter ] != -1 )
		{
			if ( repeatCount[ emitter ] == 0 ) {
				release( emitter, false );
				return;
			}
			
			--repeatCount[ emitter ];
		}
		
		// init particle at a random position within the spawner
		final int x = ( originX[ emitter ] << 12 );
		final int y = ( originY[ emitter ] << 12 );
		
		final int sw = ( spanX[ emitter ] << 12 );
		final int sh = ( spanY[ emitter ] << 12 );
				
		final int life = duration[ emitter ];
		
		this.posX[ p ] = ByteUtil.randomBetween( x, x + sw );
		this.posY[ p ] = ByteUtil.randomBetween( y, y + sh );
		this.life[ p ] = ByteUtil.randomBetween( life - 50, life );
		
		// assign velocity
		this.velX[ p ] = ByteUtil.randomBetween( -20480, 20480 );
		this.velY[ p ] = ByteUtil.randomBetween( -20480, 20480 );
		this.owner[ p ] = emitter;
		kind[ p ] = typeId[ emitter ];
	}

	public final void render( Graphics graphics ) {
		for ( int i = 0; i < capacity; ++i ) {
			if ( life[ i ] <= 0 ) continue;
			
			drawDot( graphics, i, Ui.toPixel( this.posX[ i ] ), Ui.toPixel( this.posY[ i ] ) );
		}
	}
	
	/**
	 * Draws a 5 by 5 outline at the particle's pixel position. The method is not final, so a
	 * subclass can draw its own shape.
	 */
	public void drawDot( Graphics graphics, int particle, int x, int y ) {
		graphics.setColor( 0x00FF0000 );
		graphics.drawRect( x, y, 5, 5 );
	}
}
