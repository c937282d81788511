/**
 * Applies per-object game rules: update tests one object index against the level's object 0 with
 * StatsStore collision checks and changes shared state in app.geometry, app.grid and app.panel.
 * Depending on kind and type id, it tracks a target, sets a state for type 1002, applies hero hits
 * and ball hits by pushing entries into a 20-slot queue in app.geometry, and opens a dialog for
 * types 1001 and 1004. Unless the kind 3 branch returns early, each call ends with selectTarget
 * and step for the same object.
 */
public class TurnHandler extends engine.scene.GameObject
{
	private GameCanvas app;

	public TurnHandler(boolean isActive,GameCanvas app)
	{
		super(isActive);
		this.app = app;
	}
	
	public void onEnter()
	{

	}
	
	public void onExit()
	{

	}
	
	public void onReset()
	{

	}
	
	/**
	 * The branches are separate ifs, so one object can match several; a return in the kind 3
	 * branch skips all later branches, selectTarget and step.
	 */
	public void update(int gameObject)
	{
			//PRESS////////////////////////////////////////////////////////////////////////////////////////////////////////////
		//ITEM TY//////////////////////////////////////////////////////////////////////////////////////////////////////////
		if(getKind(gameObject) == 100 || getTypeId(gameObject) == 10 || getTypeId(gameObject) == 11 || getTypeId(gameObject) == 461)
		{
			updateTarget(this.app.board,gameObject);
		}
		//ARROW//////////////////////////////////////////////////////////////////////////////////////////////////////////
		if(getTypeId(gameObject) == 1002 && StatsStore.getAction(3,0,0) == 8)
		{
			if(StatsStore.isColliding(this.app.level,0,true,this.app.board,gameObject,true))
			{
				StatsStore.setState(this.app.level,3,0,(byte)37);
			}
		}
			//PRESS/////////////////////////////////////////////////////////////////////////////////////////////////////////
		//PLAYER HERO//////////////////////////////////////////////////////////////////////////////////////////////////////
		if(getKind(gameObject) == 3)//player hero attack
		{
			if((StatsStore.getAction(3,0,0) == 24) || (StatsStore.getAction(3,0,0) == 26) || (StatsStore.getAction(3,0,0) == 25))
				return;
			if(this.app.geometry.isLocked() == true)
				return;
			if(StatsStore.isColliding(this.app.level,0,true,this.app.board,gameObject,false))//target collision detection
			{
				// Integer division: a stat of 250 gives 2, and anything under 100 gives 0, which
				// still queues an entry but lowers nothing.
				int powerTab = StatsStore.getStatValue(3,0,1)/100;
				// contactFlag is set on every collision, while the queue entry and stat loss below
				// happen only when actedFlag is 0.
				this.app.geometry.contactFlag = 1;
				if(this.app.geometry.actedFlag == 0)
				{
					// Advancing before wrapping keeps queueHead in 0..19. Each entry is [code, x,
					// y, value from randomBetween(-10,10), amount], with code 1 here and 3 for the
					// ball.
					this.app.geometry.queueHead++;
					if(this.app.geometry.queueHead >= 20)
						this.app.geometry.queueHead = 0;
					this.app.geometry.queue[this.app.geometry.queueHead][0] = 1;
					this.app.geometry.queueCount++;
					this.app.geometry.queue[this.app.geometry.queueHead][1] = this.app.level.getX(0);
					this.app.geometry.queue[this.app.geometry.queueHead][2] = this.app.level.getY(0)-this.app.level.getHeight(0);
					this.app.geometry.queue[this.app.geometry.queueHead][3] = GameRenderer.randomBetween(-10,10);
					this.app.geometry.queue[this.app.geometry.queueHead][4] = powerTab;
					
				
					// Stat 0 drops by powerTab and is clamped at 0, and reaching 0 sets state 24.
					StatsStore.setStatValue(3,0,0,StatsStore.getStatValue(3,0,0)-powerTab);
					if(StatsStore.getStatValue(3,0,0) <= 0)
					{
						StatsStore.setStatValue(3,0,0,0);
						StatsStore.setState(this.app.level,3,0,(byte)24);
					}
				}
			}
		}
			//PRESS/////////////////////////////////////////////////////////////////////////////////////////////////////////
		//BALL////////////////////////////////////////////////////////////////////////////////////////////////////////////
		if(getTypeId(gameObject) == 341)//ball
		{
			if(this.app.level.getHitW(0) > 0 && this.app.level.getHitH(0) > 0)//left hand
			{
				if(StatsStore.isColliding(this.app.level,0,false,this.app.board,gameObject,true))//init colliding
				{					
					this.app.grid.spawn(this.app.board.getX(gameObject),this.app.board.getY(gameObject)-this.app.board.getHeight(gameObject)/2,(short)(301),(byte)0,(byte)0,true,"",(byte)0,(byte)0,(byte)GameRenderer.randomBetween(0,3),(short)0);
					this.app.geometry.queueHead++;
					if(this.app.geometry.queueHead >= 20)
						this.app.geometry.queueHead = 0;
					this.app.geometry.queue[this.app.geometry.queueHead][0] = 3;
					this.app.geometry.queueCount++;
					this.app.geometry.queue[this.app.geometry.queueHead][1] = this.app.board.getX(gameObject);
					this.app.geometry.queue[this.app.geometry.queueHead][2] = this.app.board.getY(gameObject)-this.app.board.getHeight(gameObject);
					this.app.geometry.queue[this.app.geometry.queueHead][3] = GameRenderer.randomBetween(-10,10);
					this.app.geometry.queue[this.app.geometry.queueHead][4] = 1;
					// The count is stored back as a byte: from 1 it drops to 0, so the ball is
					// removed and reported to the panel. The new count is copied to
					// remainingAmount, and amountTimer restarts at 15 with frame 0.
					int ammo = getAmount(gameObject);
					ammo--;
					setAmount(gameObject,(byte)ammo);
					this.app.geometry.remainingAmount = getAmount(gameObject);
					this.app.geometry.amountTimer = 15;
					this.app.geometry.amountFrame = 0;
					if(getAmount(gameObject) <= 0)
					{
						setRemoved(gameObject,true);
						this.app.panel.reportKill(this.app.board,gameObject);
					}
				}
			}
		}
		//PRESS//////////////////////////////////////////////////////////////////////////////////////////////////
		//HERO/////////////////////////////////////////////////////////////////////////////////////////////////
		if((getTypeId(gameObject) == 1001 || getTypeId(gameObject) == 1004) && !(StatsStore.getAction(3,0,0) == 14 || StatsStore.getAction(3,0,0) == 15))
		{
			// speaker is always 0 here; openDialog does nothing unless action(3,0,1) is 3 or 2.
			openDialog(0,gameObject);
		}
		//PRESS//////////////////////////////////////////////////////////////////////////////////////////////////
		//GAME OBJECTS///////////////////////////////////////////////////////////////////////////////////////
		selectTarget(0,gameObject);
		step(gameObject);
	}
	
	public void onActionEnd(int gameObject)
	{

	}

	/**
	 * The else binds to the inner if, so the target is cleared only when targetIndex is at least 0
	 * and the level object no longer collides with it; a negative index resets nothing. A new
	 * collision first overwrites targetTypeId and targetIndex, so that object is the one tested
	 * below.
	 */
	void updateTarget(engine.scene.GameObject gameObject,int go)
	{
		if(StatsStore.isColliding(this.app.level,0,true,gameObject,go,true))//target collision detection
		{
			this.app.geometry.targetTypeId = getTypeId(go);				
			this.app.geometry.targetIndex = go;
		}
		if(this.app.geometry.targetIndex >= 0)
			if(StatsStore.isColliding(this.app.level,0,true,gameObject,this.app.geometry.targetIndex,true))
		{

		}
		else
		{
			this.app.geometry.targetTypeId = -1;
			this.app.geometry.targetIndex = -2;
			this.app.geometry.targetTimer = 0;
			this.app.geometry.targetFrame = 0;
		}
		
	}
	//dialog/////////////////////////////////////////////////////////////////////////////////////////////////
	void openDialog(int speaker,int im)//PRESS
	{
		// The test point is the object's top, y minus height, and it is checked against
		// coordinates taken from object 0.
		int ownerX = getX(im);
		int ownerY = getY(im)-getHeight(im);
		
		int maxX = this.app.level.getX(0);
		int maxY = this.app.level.getY(0);
		
		if(StatsStore.getAction(3,0,1) == 3)//EASY DIALOG DISTANCE
		{
			if(this.app.geometry.inRect(ownerX,ownerY,maxX,(maxY-120)-16,75,86))
			{
				this.app.geometry.itemCode = getTypeId(im);
				this.app.geometry.effectIndex = im;
				this.app.panel.setFacing(this.app.panel.find((short)1000),(byte)3);					
				this.app.panel.setMark(this.app.panel.find((short)1000),(byte)speaker);
				this.app.geometry.targetFlag = 1;
			}
		}
		else if(StatsStore.getAction(3,0,1) == 2)//DIFFICULT DIALOG DISTANCE
		{
			// At this setting type 1001 never opens a dialog, inRect gets an x 80 less than at
			// setting 3, and facing is 2 instead of 3.
			if(getTypeId(im) == 1001)
				return;
			if(this.app.geometry.inRect(ownerX,ownerY,maxX-80,(maxY-120)-16,75,86))
			{
				this.app.geometry.itemCode = getTypeId(im);
				this.app.geometry.effectIndex = im;
				this.app.panel.setFacing(this.app.panel.find((short)1000),(byte)2);					
				this.app.panel.setMark(this.app.panel.find((short)1000),(byte)speaker);
				this.app.geometry.targetFlag = 1;
			}
		}
	}
	//select/////////////////////////////////////////////////////////////////////////////////////////////////
	void selectTarget(int selectedGameObjectId,int gameObject)
	{
		//SELECT/////////////////////////////////////////////////////////////////////////////////////////
		if(engine.core.app.Controller.countTasks(0,0,getTypeId(gameObject)) > 0 && engine.core.app.Controller.getSlotState(0) == 2)
		{
			// Toggles on each qualifying call: a new object gets type 304 spawned 20 above its top
			// and becomes selectedIndex, and the same object again clears selectedIndex to -1.
			if(this.app.geometry.selectedIndex != gameObject)
			{
				this.app.grid.spawn(getX(gameObject),getY(gameObject)-getHeight(gameObject)-20,(short)(304),(byte)0,(byte)0,false,"null",(byte)0,(byte)0,(byte)0,(short)0);
				this.app.geometry.selectedIndex = gameObject;
			}
			else
			{
				this.app.geometry.selectedIndex = -1;
			}
		}
	}
}
