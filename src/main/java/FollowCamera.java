/**
 * Keeps an engine camera following one target on screen. computeBounds loads the target's box and
 * a per-update step limit into the public fields, from level data for owner kind 3 or through the
 * game scene for other kinds. updateCamera then moves the camera toward that box on each axis, by
 * no more than the step, and applies the result. centerOn instead jumps straight to a tile-aligned
 * position around a point, kept inside the world. Every game lookup goes through the GameCanvas
 * passed in.
 */
public class FollowCamera extends engine.scene.Camera
{
	public int targetX;
    public int targetY;
    public int targetW;
    public int targetH;
    /**
     * Largest move per updateCamera call on each axis, in pixels; zero becomes defaultClamp, and a
     * value at or above the tile size is cut to tileSize - 2.
     */
    public int clampX;
    public int clampY;
    public byte defaultClamp = 8;
    GameCanvas game;

    public FollowCamera(int worldWidth, int worldHeight, int tileSize, boolean defaultState, GameCanvas game)
    {
    	super(worldWidth, worldHeight, tileSize, defaultState);
    	this.game = game;
    }

    /**
     * The game link is dropped before disposing, so later followTarget, computeBounds or
     * updateCamera calls on this instance meet a null game.
     */
    public void release()
    {
    	this.game = null;
		dispose(true);
    }

    public void followTarget(int targetKey, int slot, boolean deep)
    {
    	setTarget((short)targetKey, (byte)slot);
    	if(deep) {followAll(game.board, game.panel, game.stage);}
    }

	/**
	 * For kind 3 the step comes from the target's own motion: dx of -5 gives clampX 5, while dx 0
	 * falls back to defaultClamp 8. Other kinds go to gameScene.setLayoutSlot, and this method
	 * sets no field for them.
	 */
	public void computeBounds(byte ownerKind, int ownerIndex)
	{
		if(ownerKind == 3)
		{
			this.targetX = game.level.getX(ownerIndex) - engine.scene.Camera.getX();
			this.targetY = game.level.getY(ownerIndex) - engine.scene.Camera.getY();
			this.targetW = 1;
			this.targetH = 1;
			this.clampX = game.geometry.abs(game.level.getDx(ownerIndex)) == 0 ? defaultClamp : game.geometry.abs(game.level.getDx(ownerIndex));
			this.clampY = game.geometry.abs(game.level.getDy(ownerIndex)) == 0 ? defaultClamp : game.geometry.abs(game.level.getDy(ownerIndex));
		}
		else
		{
			game.gameScene.setLayoutSlot(ownerKind, ownerIndex);
		}
	}

    public void updateCamera(int ownerKind, int ownerIndex, int scaleW, int scaleH, int offsetW, int offsetH)
    {
    	this.computeBounds((byte)ownerKind, ownerIndex);
    	// The clamps are checked again here because the non-3 branch of computeBounds sets none.
    	// With tileSize 16, a clamp of 20 becomes 14, so each step stays under one tile.
    	this.clampX = this.clampX == 0 ? defaultClamp : this.clampX;
    	this.clampY = this.clampY == 0 ? defaultClamp : this.clampY;
    	this.clampX = this.clampX >= game.tileSize ? (byte)(game.tileSize - 2) : this.clampX;
    	this.clampY = this.clampY >= game.tileSize ? (byte)(game.tileSize - 2) : this.clampY;

    	// scroll by at most the clamp step towards the target's box
    	if ((this.targetX + this.targetW > offsetW + scaleW) && (game.geometry.abs((this.targetX + this.targetW) - (offsetW + scaleW)) > this.clampX))
    	{
    		// With the box's right edge at 130, a limit of offsetW + scaleW = 120 and clampX 8,
    		// the gap of 10 gives a step of 8. A gap of 5 gives exactly 5, so the camera never
    		// moves past the box.
    		engine.scene.Camera.setX(this.clampX);
    	}
    	else if ((this.targetX + this.targetW > offsetW + scaleW) && (game.geometry.abs((this.targetX + this.targetW) - (offsetW + scaleW)) <= this.clampX))
    	{
    		engine.scene.Camera.setX(game.geometry.abs((this.targetX + this.targetW) - (offsetW + scaleW)));
    	}
    	else if ((this.targetX < scaleW) && (game.geometry.abs(this.targetX - scaleW) > this.clampX))
    	{
    		// The left test uses scaleW alone, without offsetW; the step is capped the same way
    		// and given negative.
    		engine.scene.Camera.setX(-this.clampX);
    	}
    	else if ((this.targetX < scaleW) && (game.geometry.abs(this.targetX - scaleW) <= this.clampX))
    	{
    		engine.scene.Camera.setX(-game.geometry.abs(this.targetX - scaleW));
    	}
    	else
    	{
    		engine.scene.Camera.setX(0);
    	}

    	if ((this.targetY + this.targetH > offsetH + scaleH) && (game.geometry.abs((this.targetY + this.targetH) - (offsetH + scaleH)) > this.clampY))
    	{
    		engine.scene.Camera.setY(this.clampY);
    	}
    	else if ((this.targetY + this.targetH > offsetH + scaleH) && (game.geometry.abs((this.targetY + this.targetH) - (offsetH + scaleH)) <= this.clampY))
    	{
    		engine.scene.Camera.setY(game.geometry.abs((this.targetY + this.targetH) - (offsetH + scaleH)));
    	}
    	else if ((this.targetY < scaleH) && (game.geometry.abs(this.targetY - scaleH) > this.clampY))
    	{
    		engine.scene.Camera.setY(-this.clampY);
    	}
    	else if ((this.targetY < scaleH) && (game.geometry.abs(this.targetY - scaleH) <= this.clampY))
    	{
    		engine.scene.Camera.setY(-game.geometry.abs(this.targetY - scaleH));
    	}
    	else
    	{
    		engine.scene.Camera.setY(0);
    	}

    	engine.scene.Camera.apply();
    }

	/**
	 * Works in tiles, with scaleH as the tile size in pixels on both axes. A 240-pixel screen with
	 * 16-pixel tiles is 15 tiles wide, so targetX 10 gives left 3. In a 320-pixel world the limit
	 * is 20 - 2 = 18, and 3 + 15 reaches it, so left is recomputed as 18 - 15 = 3.
	 */
	public void centerOn(int targetX, int targetY, int scaleH)
	{
		int viewTilesW = GameCanvas.screenWidth / scaleH;
		int viewTilesH = GameCanvas.screenHeight / scaleH;
		int left = targetX - (viewTilesW >> 1);
		int top = targetY - (viewTilesH >> 1);

		if(left + viewTilesW >= engine.scene.Camera.getWorldWidth() / scaleH -2 )
	      {
			left = engine.scene.Camera.getWorldWidth() / scaleH -2  - viewTilesW;
	      }
		// The lower bound is checked last, so a world narrower than the view ends at 0.
		if(left <= 0)
	      {
			left = 0;
	      }
		if(top + viewTilesH >= engine.scene.Camera.getWorldHeight() / scaleH -2 )
	      {
			top = engine.scene.Camera.getWorldHeight() / scaleH -2 - viewTilesH;
	      }
		if(top <= 0)
	      {
			top = 0;
	      }
		engine.scene.Camera.setPosition(left * scaleH, top * scaleH);
	}
}
