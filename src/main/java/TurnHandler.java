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
	
	public void handleEvent(int gameObject)
	{
			//PRESS////////////////////////////////////////////////////////////////////////////////////////////////////////////
		//ITEM TY//////////////////////////////////////////////////////////////////////////////////////////////////////////
		if(getKind(gameObject) == 100 || getTypeId(gameObject) == 10 || getTypeId(gameObject) == 11 || getTypeId(gameObject) == 461)
		{
			updateTarget(this.app.gameObjects,gameObject);
		}
		//ARROW//////////////////////////////////////////////////////////////////////////////////////////////////////////
		if(getTypeId(gameObject) == 1002 && StatsStore.getValue(3,0,0) == 8)
		{
			if(StatsStore.isColliding(this.app.level,0,true,this.app.gameObjects,gameObject,true))
			{
				StatsStore.setValue(this.app.level,3,0,(byte)37);
			}
		}
			//PRESS/////////////////////////////////////////////////////////////////////////////////////////////////////////
		//PLAYER HERO//////////////////////////////////////////////////////////////////////////////////////////////////////
		if(getKind(gameObject) == 3)//player hero attack
		{
			if((StatsStore.getValue(3,0,0) == 24) || (StatsStore.getValue(3,0,0) == 26) || (StatsStore.getValue(3,0,0) == 25))
				return;
			if(this.app.geometry.isLocked() == true)
				return;
			if(StatsStore.isColliding(this.app.level,0,true,this.app.gameObjects,gameObject,false))//target collision detection
			{
				int powerTab = StatsStore.getIntValue(3,0,1)/100;
				this.app.geometry.attacking = 1;
				if(this.app.geometry.attackDelay == 0)
				{
					this.app.geometry.effectIndex++;
					if(this.app.geometry.effectIndex >= 20)
						this.app.geometry.effectIndex = 0;
					this.app.geometry.effects[this.app.geometry.effectIndex][0] = 1;
					this.app.geometry.effectCount++;
					this.app.geometry.effects[this.app.geometry.effectIndex][1] = this.app.level.getX(0);
					this.app.geometry.effects[this.app.geometry.effectIndex][2] = this.app.level.getY(0)-this.app.level.getHeight(0);
					this.app.geometry.effects[this.app.geometry.effectIndex][3] = GameVariables.moveTowards(-10,10);
					this.app.geometry.effects[this.app.geometry.effectIndex][4] = powerTab;
					
				
					StatsStore.setIntValue(3,0,0,StatsStore.getIntValue(3,0,0)-powerTab);
					if(StatsStore.getIntValue(3,0,0) <= 0)
					{
						StatsStore.setIntValue(3,0,0,0);
						StatsStore.setValue(this.app.level,3,0,(byte)24);
					}
				}
			}
		}
			//PRESS/////////////////////////////////////////////////////////////////////////////////////////////////////////
		//BALL////////////////////////////////////////////////////////////////////////////////////////////////////////////
		if(getTypeId(gameObject) == 341)//ball
		{
			if(this.app.level.getActionState(0) > 0 && this.app.level.getActionFrame(0) > 0)//left hand
			{
				if(StatsStore.isColliding(this.app.level,0,false,this.app.gameObjects,gameObject,true))//init colliding
				{					
					this.app.gridCamera.spawn(this.app.gameObjects.getX(gameObject),this.app.gameObjects.getY(gameObject)-this.app.gameObjects.getHeight(gameObject)/2,(short)(301),(byte)0,(byte)0,true,"",(byte)0,(byte)0,(byte)GameVariables.moveTowards(0,3),(short)0);
					this.app.geometry.effectIndex++;
					if(this.app.geometry.effectIndex >= 20)
						this.app.geometry.effectIndex = 0;
					this.app.geometry.effects[this.app.geometry.effectIndex][0] = 3;
					this.app.geometry.effectCount++;
					this.app.geometry.effects[this.app.geometry.effectIndex][1] = this.app.gameObjects.getX(gameObject);
					this.app.geometry.effects[this.app.geometry.effectIndex][2] = this.app.gameObjects.getY(gameObject)-this.app.gameObjects.getHeight(gameObject);
					this.app.geometry.effects[this.app.geometry.effectIndex][3] = GameVariables.moveTowards(-10,10);
					this.app.geometry.effects[this.app.geometry.effectIndex][4] = 1;
					int ammo = getAmount(gameObject);
					ammo--;
					setAmount(gameObject,(byte)ammo);
					this.app.geometry.remainingAmount = getAmount(gameObject);
					this.app.geometry.amountTimer = 15;
					this.app.geometry.amountFrame = 0;
					if(getAmount(gameObject) <= 0)
					{
						setRemoved(gameObject,true);
						this.app.panel.removeObject(this.app.gameObjects,gameObject);
					}
				}
			}
		}
		//PRESS//////////////////////////////////////////////////////////////////////////////////////////////////
		//HERO/////////////////////////////////////////////////////////////////////////////////////////////////
		if((getTypeId(gameObject) == 1001 || getTypeId(gameObject) == 1004) && !(StatsStore.getValue(3,0,0) == 14 || StatsStore.getValue(3,0,0) == 15))
		{
			openDialog(0,gameObject);
		}
		//PRESS//////////////////////////////////////////////////////////////////////////////////////////////////
		//GAME OBJECTS///////////////////////////////////////////////////////////////////////////////////////
		selectTarget(0,gameObject);
		updateObject(gameObject);
	}
	
	public void onIdle(int topMargin)
	{

	}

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
			this.app.geometry.targetState = -1;
			this.app.geometry.targetTimer = 0;
			this.app.geometry.targetFrame = 0;
		}
		
	}
	//dialog/////////////////////////////////////////////////////////////////////////////////////////////////
	void openDialog(int speaker,int im)//PRESS
	{
		int ownerX = getX(im);
		int ownerY = getY(im)-getHeight(im);
		
		int maxX = this.app.level.getX(0);
		int maxY = this.app.level.getY(0);
		
		if(StatsStore.getValue(3,0,1) == 3)//EASY DIALOG DISTANCE
		{
			if(this.app.geometry.isWithin(ownerX,ownerY,maxX,(maxY-120)-16,75,86))
			{
				this.app.geometry.dialogTypeId = getTypeId(im);
				this.app.geometry.dialogIndex = im;
				this.app.panel.setMode(this.app.panel.getWindow((short)1000),(byte)3);					
				this.app.panel.setSpeaker(this.app.panel.getWindow((short)1000),(byte)speaker);
				this.app.geometry.dialogOpen = 1;
			}
		}
		else if(StatsStore.getValue(3,0,1) == 2)//DIFFICULT DIALOG DISTANCE
		{
			if(getTypeId(im) == 1001)
				return;
			if(this.app.geometry.isWithin(ownerX,ownerY,maxX-80,(maxY-120)-16,75,86))
			{
				this.app.geometry.dialogTypeId = getTypeId(im);
				this.app.geometry.dialogIndex = im;
				this.app.panel.setMode(this.app.panel.getWindow((short)1000),(byte)2);					
				this.app.panel.setSpeaker(this.app.panel.getWindow((short)1000),(byte)speaker);
				this.app.geometry.dialogOpen = 1;
			}
		}
	}
	//select/////////////////////////////////////////////////////////////////////////////////////////////////
	void selectTarget(int selectedGameObjectId,int gameObject)
	{
		//SELECT/////////////////////////////////////////////////////////////////////////////////////////
		if(engine.core.app.Controller.getHitCount(0,0,getTypeId(gameObject)) > 0 && engine.core.app.Controller.getPointerState(0) == 2)
		{
			if(this.app.geometry.selectedIndex != gameObject)
			{
				this.app.gridCamera.spawn(getX(gameObject),getY(gameObject)-getHeight(gameObject)-20,(short)(304),(byte)0,(byte)0,false,"null",(byte)0,(byte)0,(byte)0,(short)0);
				this.app.geometry.selectedIndex = gameObject;
			}
			else
			{
				this.app.geometry.selectedIndex = -1;
			}
		}
	}
}
