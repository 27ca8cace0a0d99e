package unnamed;

/**
 * Moves an owner object through the tile map in one of two modes. Mode 0 slides along a surface
 * and is driven by inertia. Mode 1 flies freely under velocity plus gravity. A tile is 512 units;
 * heights are shifted by 6, so a height of 8 spans one tile.
 */
public final class Mover extends GameObject
{
	private GameObject owner;
	public Actuator listener;

	// free-flight velocity
	private int velocityX, velocityY;

	// speed along the surface
	private int inertia;

	// distance still to be moved in the current update
	private int shiftX, shiftY;

	// bottom center of the owner's bounds
	private int anchorX, anchorY;
	/**
	 * Anchor minus position, fixed in start, so that getX and getY follow the anchor as it moves.
	 */
	private int originOffsetX, originOffsetY;
	private int surfaceAngle;

	/**
	 * Probe points sit one tile (512) above the anchor's bottom edge. leftDeltaY copies this value
	 * when the fields are initialized.
	 */
	private int rightDeltaY = -512;
	private int leftDeltaY = rightDeltaY;
	/**
	 * Half of the owner's width, set by start. leftDeltaX is its negation, so the two probes reach
	 * the left and right edges.
	 */
	private int rightDeltaX, leftDeltaX;

	private int mode;
	/**
	 * Lowered by one on every wall hit, ceiling hit and landing. isFinished reports true once it
	 * reaches zero or below, so from the start value 1 the first contact finishes it.
	 */
	public int stepCount = 1;

	/**
	 * These buffers are shared by every Mover. Each readTile overwrites one of them, so a tile
	 * read is valid only until the next read into the same buffer, and movers must not run on
	 * several threads at once.
	 */
	private static TileShape cellsA = new TileShape();
	private static TileShape cellsB = new TileShape();
	private boolean blocked;
	/**
	 * findWallLeft, findWallRight and findWallBelow write only these two buffers, so cellsA
	 * survives a wall scan inside slideOnTiles.
	 */
	private static TileShape cellsCur = new TileShape();
	private static TileShape cellsPrev = new TileShape();
	
	/**
	 * Does not call start: the mode stays 0 and the anchor and offsets stay at zero until start
	 * gives a position.
	 */
	public Mover(GameObject object, int plane)
	{
		owner = object;
		collisionPlane = plane;
	}
	
	public Mover(int centerX, int topY, int speedX, int speedY, GameObject object, int plane)
	{
		// start dereferences the object, so it must not be null.
		start(centerX, topY, speedX, speedY, object);
		collisionPlane = plane;
	}
	
	/**
	 * Starts a free movement of the given object from the given position
	 * with the given velocity.
	 * The anchor point is the bottom center of the object's bounds.
	 */
	public final void start(int centerX, int topY, int speedX, int speedY, GameObject object)
	{
		mode = 1;
		
		// store given position
		posX = centerX;
		posY = topY;
		
		velocityX = speedX;
		velocityY = speedY;
		
		owner = object;
		// Bounds are refreshed first so that the box below reflects the new position. Example: a
		// box from 100 to 300 with posX 150 gives anchorX 200 and originOffsetX 50.
		owner.updateBounds(posX, posY);
		
		// define initial position of bounding box
		Rect box = owner.getBounds();
		
		anchorX = ((box.minX + box.maxX) >> 1);
		anchorY = box.maxY;
		
		originOffsetX = anchorX - posX;
		originOffsetY = anchorY - posY;
		
		// calculate half-width of bounding box
        rightDeltaX = box.width() >> 1;
        leftDeltaX = - rightDeltaX;
	}
	
	public final void update()
	{
		switch (mode)
		{
			case 0:
				// An object at rest (inertia 0) stays put even on a slope. Only a moving object
				// gains or loses speed from the slope. Example: gravity 20 and a sine value of 50
				// add 10.
				if (inertia != 0)
					inertia += (gravity * TrigTable.sin(surfaceAngle)) / 100;
			break;
			
			case 1:
				velocityY += gravity;
			break;
		}
		
		stepMotion();
	}
	
	public final int getX()
	{
		return anchorX - originOffsetX;
	}

	public final int getY()
	{
		return anchorY - originOffsetY;
	}
	
	/**
	 * Calculates the distance to move based on current speed values 
	 * and moves step by step, checking collision with walls or other obstacles.
	 */
	private void stepMotion()
	{
		switch (mode)
		{
			case 0:
				shiftX = (inertia * TrigTable.cos(surfaceAngle)) / 100;
				shiftY = (inertia * TrigTable.sin(surfaceAngle)) / 100;
			break;
			
			case 1:
				shiftX = velocityX;
				shiftY = velocityY;
			break;
		}
		
		// Each helper must use up the shift or change the mode. A pass that left both shifts
		// unchanged would keep this loop running forever.
		while (shiftX != 0 || shiftY != 0)
		{
			switch (mode)
			{
				case 0:
					slideOnTiles();
				break;
				
				case 1:
					traceMove();
				break;
			}
		}
	}
	
	/**
	 * Process position of the object based on surface angle.
	 */
	private void slideOnTiles()
	{
		// find out column & row of current tile
		int colX = cellIndex(anchorX, 512);
		int rowY = cellIndex(anchorY, 512);
		
		// Plain division truncates toward zero, unlike cellIndex, so the two agree only for
		// non-negative coordinates.
		CollisionMap.readTile(anchorX / 512, anchorY / 512, collisionPlane, cellsA);
		int angle = cellsA.resolveAngle(surfaceAngle);
		
		int obstacleHeight = 0;
		int isFloor = 0;
		boolean stepDone = false;
		int slideSpeed = inertia;
		
		do
		{
			// position before this step
			int stepStartX = anchorX;
			int stepStartY = anchorY;
			int nextAngle = 0;
			int diff = 0;
			
			nextAngle = cellsA.resolveAngle(angle);
			
			// Example: angles 350 and 10 differ by 340, which is folded to 20.
			diff = Math.abs(angle - nextAngle);
			
			// fix out-of-range angle difference
			if (diff > 180) 
				diff = 360 - diff;			
			
			// the surface bends too sharply: leave it and move freely
			if (diff >= 40)
			{
				// Inertia becomes a velocity along the old angle, so the object leaves the surface
				// at full speed. surfaceAngle is reset for the flight.
				velocityX = (inertia * TrigTable.cos(angle)) / 100;
				velocityY = (inertia * TrigTable.sin(angle)) / 100;
				mode = 1;
				surfaceAngle = 0;
				return;
			}
			
			angle = nextAngle;
			
			// Angles in (45,135] or (225,315] are steep and handled as walls moved along Y. All
			// others are floors or ceilings moved along X. Example: 30 is a floor and 90 is a
			// wall.
			isFloor = 
							(nextAngle > 45 && nextAngle <= 135) || (nextAngle > 225 && nextAngle <= 315)
								? 0
								: 1;
			
			// move along a floor or ceiling
			if (isFloor != 0)
			{
				// Read from the tile under the starting point, before any column change below.
				boolean floorSide = cellsA.solidFromAbove(anchorX >> 6, cellsA.resolveAngle(surfaceAngle));
				
				if (shiftX == 0)
					stepDone = true;
				else
				{
					// offset according to collision side
					if (shiftX > 0)
					{
						// The move is cut at the next tile edge so that each pass handles one
						// column. stepDone stays false, and the loop continues from that edge.
						int targetX = (anchorX + shiftX) >> 6;
						int tileEdgeX = GameObject.tileLeft(colX + 1) >> 6;
						
						if (targetX >= tileEdgeX)
						{
							anchorX = GameObject.tileLeft(++colX);
						}
						else
						{
							anchorX += shiftX;
							stepDone = true;
						}
					}
					else
					if (shiftX < 0)
					{
						int targetX = (anchorX + shiftX) >> 6;
						int tileEdgeX = GameObject.tileRight(colX - 1) >> 6;
					
						if (targetX <= tileEdgeX)
						{
							anchorX = GameObject.tileRight(--colX);
						}
						else
						{
							anchorX += shiftX;
							stepDone = true;
						}
					}
				}
				
				if (shiftX > 0)
				{
					// Probes one row 512 above the anchor at the right edge. dimensionDelta -1
					// makes the scan run exactly once.
					int fixedX;
					
					// check for a wall ahead
					if ((fixedX = scanWallMovingRight(anchorX, anchorY, rightDeltaX, -512, surfaceAngle, -1)) >= 0)
					{
						// find out speed
						setVelocity(angle);
						// Going through velocity, dropping its X part and projecting back leaves
						// only the share of inertia carried by the vertical component.
						velocityX = 0;
						computeSpeed(angle);
						
						anchorX = fixedX;
						shiftX = 0;
						colX = cellIndex(anchorX, 512);
						
						stepCount--;
					}
				}
				else
				if (shiftX < 0)
				{
					// check for a wall ahead
					int fixedX;
					
					if ((fixedX = scanWallMovingLeft(anchorX, anchorY, leftDeltaX, -512, surfaceAngle, -1)) >= 0)
					{
						// find out speed
						setVelocity(angle);
						velocityX = 0;
						computeSpeed(angle);
						
						anchorX = fixedX;
						shiftX = 0;
						colX = cellIndex(anchorX, 512);
						
						stepCount--;
					}
				}
				
				CollisionMap.readTile(colX, rowY, collisionPlane, cellsA);
				obstacleHeight = cellsA.highHeight(anchorX >> 6);
				
				int newRowY = rowY;
				int oppositeEdge = 0;
				int attempt = 0;
				
				// A height of 0 means this column is empty here. The search goes up to four rows
				// further: row + 1 when floorSide is true, row - 1 otherwise.
				while (obstacleHeight == 0)
				{
					if (floorSide)
					{
						newRowY++;
					} else
					{
						newRowY--;
						
						oppositeEdge = 1;
					}
					// now need to process obstacle height at a new row
					CollisionMap.readTile(colX, newRowY, collisionPlane, cellsA);
					obstacleHeight = cellsA.highHeight(anchorX >> 6);
					
					if (++attempt > 3)
						break;
				}
				
				// A height of -1 makes the search go back the other way, at most two rows. After
				// an upward search, an angled tile settles on height 8 instead.
				attempt = 0;
				
				// process abnormal slope of a tile
				while (obstacleHeight == -1)
				{
					if (floorSide)
					{
						newRowY--;
					}
					else
					{
						if (oppositeEdge != 0 && cellsA.resolveAngle(surfaceAngle) != 0)
						{
							obstacleHeight = 8;
							
							// do not process further
							break;
						}
						
						newRowY++;
					}
					
					// now need to process obstacle height at a new row
					CollisionMap.readTile(colX, newRowY, collisionPlane, cellsA);
					obstacleHeight = cellsA.highHeight(anchorX >> 6);
					
					if (++attempt > 1)
						break;
				}
				
				// obstacle / wall
				if (obstacleHeight == -1)
				{
					// step back to the last row that was tried
					if (floorSide)
						newRowY++;
					else
						newRowY--;
					
					CollisionMap.readTile(colX, newRowY, collisionPlane, cellsA);
					// The part already moved in this pass is taken off the shift, so the free
					// flight continues with only what is left.
					int movedX = anchorX - stepStartX;
					int movedY = anchorY - stepStartY;
					
					velocityX = (inertia * TrigTable.cos(surfaceAngle)) / 100;
					velocityY = (inertia * TrigTable.sin(surfaceAngle)) / 100;
					
					shiftX -= movedX;
					shiftY -= movedY;
					
					mode = 1;
					
					return;
				}
				
				// Height is counted in 64-unit steps: height 3 puts the anchor 192 below the tile
				// top.
				anchorY = GameObject.tileTop(newRowY) + (obstacleHeight << 6);
			}
			else
			{
				// process left and right axis of wall tile 
				
				// define physical side of wall tile 
				boolean sideFloor = cellsA.solidFromSide(anchorY >> 6, cellsA.resolveAngle(surfaceAngle));
				
				// Same scheme as the floor branch with X and Y swapped: cut at the next row edge,
				// then settle on a column by lowHeight.
				if (shiftY == 0)
					stepDone = true;
				else
				{
					// offset according to wall side
					if (shiftY > 0)
					{
						int targetY = (anchorY + shiftY) >> 6;
						int tileEdgeY = GameObject.tileTop(rowY + 1) >> 6;
						
						if (targetY >= tileEdgeY)
						{
							anchorY = GameObject.tileTop(++rowY);
						}
						else
						{
							anchorY += shiftY;
							stepDone = true;
						}
					}
					else
					if (shiftY < 0)
					{
						int targetY = (anchorY + shiftY) >> 6;
						int tileEdgeY = GameObject.tileBottom(rowY - 1) >> 6;
						
						if (targetY <= tileEdgeY)
						{
							anchorY = GameObject.tileBottom(--rowY);
						}
						else
						{
							anchorY += shiftY;
							stepDone = true;
						}
					}
				}
								
				CollisionMap.readTile(colX, rowY, collisionPlane, cellsA);
				
				obstacleHeight = cellsA.lowHeight(anchorY >> 6);
				int newColX = colX;
				int attempt = 0;
				
				// may repeat in case of move through tiles that are cornered to each other
				while (obstacleHeight == 0)
				{
					if (sideFloor)
						newColX++;
					else
						newColX--;
					
					CollisionMap.readTile(newColX, rowY, collisionPlane, cellsA);
					obstacleHeight = cellsA.lowHeight(anchorY >> 6);
					
					if (++attempt > 3)
						break;
				}
				
				attempt = 0;
				
				while (obstacleHeight == -1)
				{
					if (sideFloor)
						newColX--;
					else
						newColX++;
					
					CollisionMap.readTile(newColX, rowY, collisionPlane, cellsA);
					obstacleHeight = cellsA.lowHeight(anchorY >> 6);
					
					if (++attempt > 1)
						break;
				}
				
				// some obstacle occured
				if (obstacleHeight == -1)
				{
					if (sideFloor)
						newColX++;
					else
						newColX--;
					
					CollisionMap.readTile(newColX, rowY, collisionPlane, cellsA);
						
					// store offset values	
					int movedX = anchorX - stepStartX; 
					int movedY = anchorY - stepStartY;
					
					velocityX = (inertia * TrigTable.cos(surfaceAngle)) / 100;
					velocityY = (inertia * TrigTable.sin(surfaceAngle)) / 100;
					
					shiftX -= movedX;
					shiftY -= movedY;
					
					mode = 1;
					
					return;
				}
				
				// process partial tile
				if (obstacleHeight == 0 && sideFloor && cellsA.lowSlope(anchorY >> 6) == 8)
					obstacleHeight = 7;
				
				// Height is counted in 64-unit steps from the tile's left edge. The partial-tile
				// case above uses 7 in place of 0.
				anchorX = GameObject.tileLeft(newColX) + (obstacleHeight << 6);
			}
			
			// set shift offset
			int movedX = anchorX - stepStartX;
			int movedY = anchorY - stepStartY;
			
			// This is what remains after this pass. It is then floored to a multiple of 64 by an
			// arithmetic shift, so 200 becomes 192 but -65 becomes -128.
			shiftX -= movedX;
			shiftY -= movedY;
			
			// drop the remainder below 64
			shiftX = (shiftX >> 6) << 6;
			shiftY = (shiftY >> 6) << 6;
			
			colX = cellIndex(anchorX, 512);
			rowY = cellIndex(anchorY, 512);
			surfaceAngle = cellsA.resolveAngle(angle);
			int previousSpeed = slideSpeed;
			
			// The remaining shift is projected onto the new surface direction. If the sign is
			// opposite to the previous speed, it is flipped back so the object keeps its direction
			// across the bend.
			slideSpeed = (shiftX * TrigTable.cos(surfaceAngle) + shiftY * TrigTable.sin(surfaceAngle)) / 100;
			
			if ((slideSpeed * previousSpeed) < 0)
				slideSpeed = -slideSpeed;
			
			shiftX = (slideSpeed * TrigTable.cos(surfaceAngle)) / 100;
			shiftY = (slideSpeed * TrigTable.sin(surfaceAngle)) / 100;
			
			// step finished within the current tile
			if (stepDone)
			{
				// cancel off movement within current block
				shiftX = 0;
				shiftY = 0;
			}
		}
		while (!stepDone);
		
		surfaceAngle = cellsA.resolveAngle(angle);
	}

	/**
	 * Process collision detection according to the calculated path of a moving object. 
	 */
	private void traceMove()
	{
        // Works on copies: runX and runY are the full travel of this call, and initX and initY are
        // its start. A wall hit moves the start to the wall and zeroes runX, so later progress is
        // measured from there.
        int runX = shiftX;
        int runY = shiftY;
        
        // define amount of iterations to be performed along axes
        int iterationsX = (Math.abs(runX) + 512 - 1) / 512;
        // Ceiling of distance over one tile: a run of 1100 takes 3 steps, so a step never jumps
        // over a whole tile.
        int iterationsY = (Math.abs(runY) + 512 - 1) / 512;
        
        // choose the greatest one
        boolean axis = iterationsX > iterationsY;
        
        int initX = anchorX;
        int initY = anchorY;
        
        int i;
        
        blocked = false;
        
        // =====================================================
        // PROCESS FALLING DOWN
        // =====================================================
        if (runY > 0)
        {
        	// i runs up to the step count inclusive. i = 0 tests the start point, and the last
        	// step is clamped onto the exact end.
        	for (i = 0; i <= (axis ? iterationsX : iterationsY); i++)
        	{
        		int fixedX;
        		int fixedY;
        		
        		if (axis)
        		{
        			fixedX = initX + (runX >= 0 ? 1 : -1) * 512 * i;
        			// The minor axis is interpolated in a single division. Example: initY 1000 and
        			// runY 300 over 3 steps give 1100 at i = 1. When i equals the count, the
        			// result is exactly initY + runY.
        			fixedY = ((initY * iterationsX) + (runY * i)) / iterationsX;
        			
        			if (runX > 0)
        			{
        				if (fixedX > initX + runX)
        				{
        					fixedX = initX + runX;
        					fixedY = initY + runY;
        				}
        			}
        			else
        			if (runX < 0)
        			{
        				if (fixedX < initX + runX)
        				{
        					fixedX = initX + runX;
        					fixedY = initY + runY;
        				}
        			}
        			else
        				fixedX = initX;
        		}
        		else
        		{
        			fixedY = initY + (runY >= 0 ? 1 : -1) * 512 * i;
        			fixedX = ((initX * iterationsY) + (runX * i)) / iterationsY;
        			
        			if (fixedY > initY + runY)
        			{
        				fixedX = initX + runX;
        				fixedY = initY + runY;
        			}
        		}
        		
        		// Side walls are tested only while there is no listener or it is finished. A hit
        		// puts the anchor back by the half-width, drops horizontal motion and switches
        		// stepping to the vertical count.
        		if (listener == null || listener.isFinished())
        			if (runX > 0)
        			{
        				int bottomY = sumY(fixedY, rightDeltaY);
        				// check wall
        				int nextX;
	        			if ((nextX = findWallLeft(probeX(fixedX, rightDeltaX), bottomY)) >= 0)
	        			{
	        				// set NEW coordinates
	        				anchorX = probeX(nextX, -rightDeltaX);
	        				
	        				fixedX = anchorX;
	        				initX = anchorX;
	        				shiftX = 0;
	        				runX = 0;
	        				
	        				velocityX = 0;
	        				axis = false;
	        				blocked = true;
	        				--stepCount;
	        			}
        			}
        			else 
        			if (runX < 0)
        			{
    					int bottomY = sumY(fixedY, leftDeltaY);
    					
    					int nextX;
	        			if ((nextX = findWallRight(probeX(fixedX, leftDeltaX), bottomY)) >= 0)
        				{
	        				anchorX = probeX(nextX, -leftDeltaX);
	        				
	        				fixedX = anchorX;
	        				initX = anchorX;
	        				shiftX = 0;
	        				runX = 0;
	        				
	        				velocityX = 0;
	        				axis = false;
	        				blocked = true;
	        				
	        				--stepCount;
        				}
        			}
        			
        		// A negative result means nothing lies under this point. The sample then becomes
        		// the new position, and the loop goes on.
        		int nextY;
        		// object has not landed yet
        		if ((nextY = findWallBelow(fixedX, fixedY)) < 0)
        		{
        			// check side collisions
	        		if (listener == null || listener.isFinished())
	        			if (runX > 0)
	        			{
	        				// object moves to right
							int bottomY = sumY(fixedY, rightDeltaY);
			        		// check wall
	        				int nextX;
	        				if ((nextX = findWallLeft(probeX(fixedX, rightDeltaX), bottomY)) >= 0)
	        				{
	        					// set NEW coordinates
	        					anchorX = probeX(nextX, -rightDeltaX);
	        					
	        					fixedX = anchorX;
	        					initX = anchorX;
	        					shiftX = 0;
	        					runX = 0;
	        					
	        					velocityX = 0;
	        					axis = false;
	        					blocked = true;
	        					
	        					--stepCount;
	        				}
	        			}
						else 
						if (runX < 0)
						{
							// object moves to left
		        			int bottomY = sumY(fixedY, leftDeltaY);
		        			int nextX;
		        			if ((nextX = findWallRight(probeX(fixedX, leftDeltaX), bottomY)) >= 0)
		        			{
		        				anchorX = probeX(nextX, -leftDeltaX);
		        				
		        				fixedX = anchorX;
		        				initX = anchorX;
		        				shiftX = 0;
		        				runX = 0;
		        				
		        				velocityX = 0;
		        				axis = false;
		        				blocked = true;
		        				
		        				--stepCount;
		        			}
						}
						
	        		// set offset 
        			anchorX = fixedX;
        			anchorY = fixedY;
					
					// The shift holds the travel still left from this point, so a stop at a wall
					// leaves the vertical remainder for the next stepMotion pass.
					shiftX = runX - (anchorX - initX);
					shiftY = runY - (anchorY - initY);
					
					// stop after hitting a wall
					if (blocked)
					{
						blocked = false;
						return;
					}
					
					continue;
        		}
        		
				mode = 0;
				anchorY = nextY;
				anchorX = fixedX;
				blocked = false;
				
				// remaining distance after landing
				int restX = initX + runX - fixedX;
				// The rest is what would have remained past the landing point. Any part pointing
				// backward is dropped, so landing never pushes the object back.
				int restY = initY + runY - nextY;
				
				if (runX < 0 ? restX > 0 : restX < 0)
					restX = 0;
				
				if (restY < 0)
					restY = 0;
				
				// represent incline profile
				CollisionMap.readTile(fixedX / 512, nextY / 512, collisionPlane, cellsB);
				surfaceAngle = cellsB.resolveAngle(0);
				
				// The rest is projected onto the landing surface and continues as sliding shift.
				// refreshSpeed likewise turns the flight velocity into inertia along that surface.
				int landingSpeed = (restX * TrigTable.cos(surfaceAngle) + restY * TrigTable.sin(surfaceAngle)) / 100;

				shiftX = (landingSpeed * TrigTable.cos(surfaceAngle)) / 100;
				shiftY = (landingSpeed * TrigTable.sin(surfaceAngle)) / 100;
				
				// change to sliding process
				mode = 0;
				
				refreshSpeed();
				
				--stepCount;
				
				if (listener != null)
					listener.setAngle(surfaceAngle);
				
				// transition to flat surface
				return;
			}
        }
        else
        // =====================================================
        // PROCESS RISING UP
        // =====================================================
        if (runY < 0)
        {
        	for (i = 0; i <= (axis ? iterationsX : iterationsY); i++)
        	{
        		int fixedX;
        		int fixedY;
        		
        		if (axis)
        		{
        			fixedX = initX + (runX >= 0 ? 1 : -1) * 512 * i;
					fixedY = ((initY * iterationsX) + (runY * i)) / iterationsX;
					
					if (runX > 0)
					{
						if (fixedX > initX + runX)
						{
							fixedX = initX + runX;
							// apply new Y offset
							fixedY = initY + runY;
						}
					}
					else
					if (runX < 0)
					{
						if (fixedX < initX + runX)
						{
							fixedX = initX + runX;
							// apply new Y offset
							fixedY = initY + runY;
						}
					}
        		}
        		else
        		{
        			fixedY = initY + (runY >= 0 ? 1 : -1) * 512 * i;
        			fixedX = ((initX * iterationsY) + (runX * i)) / iterationsY;
        			
        			if (fixedY < initY + runY)
        			{
        				fixedX = initX + runX;
        				// apply new Y offset
        				fixedY = initY + runY;
        			}
        		}
        		
        		if (listener == null || listener.isFinished())
        			if (runX > 0)
        			{
        				// object moves to right
            			int bottomY = sumY(fixedY, rightDeltaY);
        				// check wall on next step
        				int nextX;
        				if ((nextX = findWallLeft(probeX(fixedX, rightDeltaX), bottomY)) >= 0)
        				{
        					// set NEW coordinates
        					anchorX = probeX(nextX, -rightDeltaX);
        					
        					fixedX = anchorX;
        					initX = anchorX;
        					shiftX = 0;
        					runX = 0;
        					
        					velocityX = 0;
        					axis = false;
        					blocked = true;
        					
        					--stepCount;
        				}
        			}
        			else 
        			if (runX < 0)
        			{
        				// object moves to left
	        			int bottomY = sumY(fixedY, leftDeltaY);
	        			
	        			int nextX;
	        			if ((nextX = findWallRight(probeX(fixedX, leftDeltaX), bottomY)) >= 0)
	        			{
	        				anchorX = probeX(nextX, -leftDeltaX);
	        				
	        				fixedX = anchorX;
	        				initX = anchorX;
	        				shiftX = 0;
	        				runX = 0;
	        				
	        				velocityX = 0;
	        				axis = false;
	        				blocked = true;
	        				
	        				--stepCount;
	        			}
        			}
        		
        		// The anchor is the bottom edge, so the head is bodyHeight above fixedY.
        		int bodyHeight = owner.getBounds().height();
        		int liftY = fixedY - bodyHeight;
        		CollisionMap.readTile(fixedX / 512, liftY / 512, collisionPlane, cellsB);

        		int topHeight;
        		// check semi-surface
        		if ((topHeight = cellsB.highHeight(fixedX >> 6)) >= 0)
				{
        			// Height 0 is taken as a full tile (8 × 64 = 512). Example: liftY 1300 in a
        			// tile starting at 1024 with height 3 gives minY 1216. 1300 is greater than
        			// that, so there is no hit.
        			if (topHeight == 0)
        				topHeight = 8;
        			
					int minY = (liftY / 512) * 512 + (topHeight << 6);
            		// head reached the surface from below
					if (liftY <= minY)
						if (!cellsB.oneWay)
							if (listener == null || listener.isBlocked())
							{
            					// One-way tiles never stop a rising object. Otherwise the head is
            					// set on the surface line and vertical motion ends, while the
            					// horizontal remainder is kept.
            					velocityY = 0;
            					shiftY = 0;
            					// change position
            					anchorY = minY + bodyHeight;
            					anchorX = fixedX;
            					
            					shiftX = runX - (anchorX - initX);
            					stepCount--;
            					
            					return;
							}
				}
        		
        		// Restores the anchor Y from the head point before the second side check.
        		fixedY = liftY + bodyHeight;
        		// process side collisions
        		if (listener == null || listener.isFinished())
    				if (runX > 0)
    				{
    					// object moves to right
	        			int bottomY = sumY(fixedY, rightDeltaY);
	        			// check wall on next step
	        			int nextX;
	        			if ((nextX = findWallLeft(probeX(fixedX, rightDeltaX), bottomY)) >= 0)
	        			{
	        				// set NEW coordinates
	        				anchorX = probeX(nextX, -rightDeltaX);
	        				
	        				fixedX = anchorX;
	        				initX = anchorX;
	        				shiftX = 0;
	        				runX = 0;
	        				
	        				velocityX = 0;
	        				axis = false;
	        				blocked = true;
	        				
	        				--stepCount;
	        			}
    				}
    				else 
    				if (runX < 0)
    				{
    					// object moves to left
	        			int bottomY = sumY(fixedY, leftDeltaY);
	        			int nextX;
	        			if ((nextX = findWallRight(probeX(fixedX, leftDeltaX), bottomY)) >= 0)
	        			{
	        				anchorX = probeX(nextX, -leftDeltaX);
	        				
	        				fixedX = anchorX;
	        				initX = anchorX;
	        				shiftX = 0;
	        				runX = 0;
	        				
	        				velocityX = 0;
	        				axis = false;
	        				blocked = true;
	        				
	        				--stepCount;
	        			}
    				}
    				
        		// execute movement of a moving object defined by coordinates at a new position
    			anchorX = fixedX;
    			anchorY = fixedY;
    			
    			shiftX = runX - (anchorX - initX);
    			shiftY = runY - (anchorY - initY);
    			
    			// Only a wall hit ends the call early; otherwise the next sample is taken.
    			if (blocked)
    				blocked = false;
    			else
    				continue;
    			
    			return;
        	}
		}
        else if (moveBy(runX, runY, true))
        {
        	// cancel off movement in horizontal axes
        	shiftX = 0;
        	// runY is 0 on this path, so only a horizontal walk is done, and a wall ends
        	// horizontal motion.
        	velocityX = 0;
        }
	}
	
	/**
	 * Moves object horizontally by the specified X and Y values.
	 * Does nothing unless collision detection is requested.
	 * @return true, if collision has occurred.
	 */
	private boolean moveBy(int offsetX, int offsetY, boolean detectCollision)
	{
		if (detectCollision)
		{
	        // define amount of iterations to be performed along X axis
	        int iterationsX = (Math.abs(offsetX) + 512 - 1) / 512;
	        
			// Walks the leading-edge probe (half-width out, one tile up) in tile-sized steps and
			// derives the anchor back from it at each step. offsetX 0 does nothing and returns
			// false.
			if (offsetX > 0)
			{
				// process side collisions
				// moving right
				int fixedY = sumY(anchorY, rightDeltaY);
				int fixedX = probeX(anchorX, rightDeltaX);
				
				for (int i = 0; i <= iterationsX; i++)
				{
					// calculate new position at every step of moving process
					int tmpX = probeX(fixedX, 512 * i);
					// process Y axis
					int tmpY = ((fixedY * iterationsX) + (i * offsetY)) / iterationsX;
					
					// clamp to the target position
					if (tmpX > fixedX + offsetX)
					{
						// The last step is clamped onto the exact target, so there is no
						// overshoot.
						tmpX = fixedX + offsetX;
						tmpY = fixedY + offsetY;
					}
					
					// check for collision
					int nextX;
					// On a hit, the anchor is set against the wall and shiftX is cleared. shiftY
					// keeps the value from the previous step.
					if ((nextX = findWallLeft(tmpX, tmpY)) >= 0)
					{
						shiftX = 0;
						anchorX = probeX(nextX, -rightDeltaX);
						
						return true;
					}
					else
					{
						anchorX = probeX(tmpX, -rightDeltaX);
						anchorY = sumY(tmpY, -rightDeltaY);
					}
					
					shiftX = offsetX - (tmpX - fixedX); 
					shiftY = offsetY - (tmpY - fixedY);
				}
			}
			else
			if (offsetX < 0)
			{
				// process side collisions
				// moving left
				int fixedY = sumY(anchorY, leftDeltaY);
				int fixedX = probeX(anchorX, leftDeltaX);
				
				for (int i = 0; i <= iterationsX; i++)
				{
					// calculate new position at every step of moving process
					int tmpX = probeX(fixedX, -512 * i);
					// process Y axis
					int tmpY = ((fixedY * iterationsX) + (i * offsetY)) / iterationsX;
					
					// clamp to the target position
					if (tmpX < fixedX + offsetX)
					{
						tmpX = fixedX + offsetX;
						tmpY = fixedY + offsetY;
					}
					
					// check for collision
					int nextX;
					if ((nextX = findWallRight(tmpX, tmpY)) >= 0)
					{
						shiftX = 0;
						
						anchorX = probeX(nextX, -leftDeltaX);
						
						return true;
					}
					else
					{
						anchorX = probeX(tmpX, -leftDeltaX);
						anchorY = sumY(tmpY, -leftDeltaY);
					}
					
					shiftX =  offsetX - (tmpX - fixedX);
					shiftY =  offsetY - (tmpY - fixedY);
				}
			}
		}
		
		return false;
	}
	
	/**
	 * Returns the index of tile extracted by tile grid step.
	 * @param number - the X or Y value
	 * @param cellSize - width or height of a tile
	 */
	public final int cellIndex (int number, int cellSize)
	{
		// Floor division, so negative coordinates fall into negative cells: -1 and -512 give -1, 0
		// gives 0, and 1023 gives 1. cellSize must be positive.
		if (number > 0)
		{
			return number / cellSize;
		}
		else
		{
			return (number - (cellSize - 1)) / cellSize;
		}
	}
	
	public final void onPlayerTouch(Sonic player, int value){}
	
	public final void draw(GraphicsContext gc){}
	
	public final void updateBounds(int x, int y){}

	/**
	 * Probes the rows above the given position for a wall met when moving right.
	 * @return the corrected X position or -1 if no wall has been found.
	 */
	private int scanWallMovingRight(int initX, int initY, int dimension, int initDeltaY,
			int surfaceAngle, int dimensionDelta)
	{
		int i;
        int dirY = 0;
        
		// Runs |dimensionDelta| times, each row 512 further in the sign of dimensionDelta. The
		// callers pass -1, so only the row at initDeltaY is probed. A value of 0 probes nothing
		// and returns -1.
		for (i = 0; i < Math.abs(dimensionDelta); i++)
		{
			/* step range is initial offset
			 * + iteration amount
			 * + height of single tile
			 */
			dirY = initDeltaY + i * (8 * dimensionDelta / Math.abs(dimensionDelta) << 6);
			
			dirY = sumY(initY, dirY);
			
			int nextX;
			if ((nextX = findWallLeft(probeX(initX, dimension), dirY)) >= 0)
			{
				// Turns the wall X found at the probe back into an anchor X by removing the
				// half-width.
				return probeX(nextX, -dimension);
			}
		}
		
		return -1;
	}
	
	/**
	 * Probes the rows above the given position for a wall met when moving left.
	 * @param initX - current X position
	 * @param initY - current Y position
	 * @return the corrected X position or -1 if no wall has been found.
	 */
	private int scanWallMovingLeft(int initX, int initY, int dimension, int initDeltaY,
			int surfaceAngle, int dimensionDelta)
	{
		int i;
        int dirY = 0;
		
		for (i = 0; i < Math.abs(dimensionDelta); i++)
		{
			dirY = initDeltaY + i * (8 * dimensionDelta / Math.abs(dimensionDelta) << 6);
			
			dirY = sumY(initY, dirY);
			
			int nextX;
			// check opposite side as a wall
			if ((nextX = findWallRight(probeX(initX, dimension), dirY)) >= 0)
			{
				// Turns the wall X found at the probe back into an anchor X by removing the
				// half-width.
				return probeX(nextX, -dimension);
			}
		}
		
		return -1;
	}
	
	/**
	 * Adds the offset to the X coordinate.
	 */
	private static int probeX(int x, int delta)
	{
		return x + delta;
	}
	
	/**
	 * Adds the offset to the Y coordinate.
	 */
	private static int sumY(int y, int delta)
	{
		return y + delta;
	}
	
	/**
	 * @return X coordinate of obstacle position
	 * or -1 if such obstacle has not been found.
	 */
	private int findWallLeft(int initX, int initY)
	{
		int offset = 0;
		// Reads the probe's column and the column to its left into the shared buffers.
		CollisionMap.readTile(cellIndex(initX, 512) - 1, cellIndex(initY, 512), collisionPlane, cellsPrev);
		CollisionMap.readTile(cellIndex(initX, 512), cellIndex(initY, 512), collisionPlane, cellsCur);
		
		offset = cellsPrev.lowHeight(initY >> 6);
	    int obstacleHeight = cellsCur.lowHeight(initY >> 6);
	        
	    // A step from a column with a negative low height into one with a height counts as a wall
	    // in two cases. Either the surface angle changes by 45 or more, or, on flat ground, the
	    // neighbour has no top or the tops differ by 4 or more steps.
	    if (offset < 0 && obstacleHeight >= 0)
	    {
	    	int diff = 0;
				
    		if ((diff = Math.abs(surfaceAngle - cellsCur.resolveAngle(surfaceAngle))) > 180)
    			diff = 360 - diff;
    		
    		int prevHeight = cellsPrev.highHeight(7);
    		int curHeight = cellsCur.highHeight(0);
    		
    		int heightDiff = Math.abs(prevHeight - curHeight);
    		
    		// decide if difference between tiles is allowed
    		if (diff >= 45 || surfaceAngle == 0 && (prevHeight < 0 || heightDiff >= 4))
    		{
    			// calculate X coordinate of the intersection with vertical side
    			int cellX = tileLeft(cellIndex(initX, 512)) + (obstacleHeight << 6) - 64;
    			
    			// The wall X lies one step (64) left of the filled edge, and it is returned only
    			// once the probe has reached it.
    			if (initX >= cellX)
    				return cellX;
    		}
	    }
	    
	    // avoid recognizing wall, if incline is supposed
	    if (cellsPrev.lowSlope(initY >> 6) == 8 && cellsCur.lowSlope(initY >> 6) != 8)
	    	return -1;		   
	        
	    // An empty current column after a filled one counts as a wall only when the angle changes
	    // by 45 or more.
	    if (obstacleHeight == 0 && offset >= 0)
	    {
	    	int diff = 0;
			
    		if ((diff = Math.abs(surfaceAngle - cellsPrev.resolveAngle(surfaceAngle))) > 180)
    			diff = 360 - diff;
    		
    		if (diff >= 45)
    		{
    			int cellX = tileLeft(cellIndex(initX, 512) - 1) + (offset << 6) - 64;
    			
    			if (initX >= cellX)
    				return cellX;
    		}
	    }
	    	        
	    return -1;
	}

	/**
	 * @return X coordinate of obstacle position
	 * or -1 if such obstacle has not been found.
	 */
	private int findWallRight(int initX, int initY)
	{
		int offset = 0;
		CollisionMap.readTile(cellIndex(initX, 512) + 1, cellIndex(initY, 512), collisionPlane, cellsPrev);
		CollisionMap.readTile(cellIndex(initX, 512), cellIndex(initY, 512), collisionPlane, cellsCur);
		
		offset = cellsPrev.lowHeight(initY >> 6);
	    int obstacleHeight = cellsCur.lowHeight(initY >> 6);
	        
	    if (offset < 0 && obstacleHeight >= 0)
	    {
	    	int diff = 0;
	    	
    		if ((diff = Math.abs(surfaceAngle - cellsCur.resolveAngle(surfaceAngle))) > 180)
    			diff = 360 - diff;
    		
    		int prevHeight = cellsPrev.highHeight(0);
    		int curHeight = cellsCur.highHeight(7);
    		
    		int heightDiff = Math.abs(prevHeight - curHeight);
    		
    		// decide if difference between tiles is allowed
    		if (diff >= 45 || surfaceAngle == 0 && (prevHeight < 0 || heightDiff >= 4))
    		{	
    			// calculate X coordinate of the intersection with vertical side
    			if (obstacleHeight == 0)
        			obstacleHeight = 7;
	        	
	        	// Mirror of findWallLeft: the neighbour is to the right, height 0 is taken as 7,
	        	// and the edge lies one step (64) to the right. It is returned while the probe has
	        	// not passed it.
	        	int cellX = tileLeft(cellIndex(initX, 512)) + (obstacleHeight << 6) + 64;
	        	
	        	if (initX <= cellX)
	        		return cellX;
    		}
	    }
	    
	    // avoid recognizing wall, if incline is supposed
	    if (cellsPrev.lowSlope(initY >> 6) == 8 && cellsCur.lowSlope(initY >> 6) != 8)
	    	return -1;		   
	        
	    if (obstacleHeight == 0 && offset >= 0)
	    {
	    	int diff = 0;
			
    		if ((diff = Math.abs(surfaceAngle - cellsPrev.resolveAngle(surfaceAngle))) > 180)
    			diff = 360 - diff;
    		
    		if (diff >= 45)
    		{
    			if (offset == 0)
        			offset = 7;
	        	
	        	int cellX = tileLeft(cellIndex(initX, 512) + 1) + (offset << 6) + 64;
	        	
	        	if (initX <= cellX)
	        		return cellX;
    		}
	    }
	    	        
	    return -1;
	}
	
	/**
	 * @return Y coordinate of the surface below the given point
	 * or -1 if the point is above it.
	 */
	private int findWallBelow(int nextX, int nextY)
	{
		CollisionMap.readTile(cellIndex(nextX, 512), cellIndex(nextY, 512), collisionPlane, cellsCur);
		
        int obstacleHeight = cellsCur.highHeight(nextX >> 6);		            	
        
        // Lands only when the tile is not solidFromAbove here and the point is at or below the
        // tile's surface line. Rows above are then climbed while they still report a height, so
        // the topmost surface of a stacked column is returned. Example: a tile from 1024 with
        // height 2 gives 1152.
        if (obstacleHeight >= 0)
        {
	        // define ceiling for falling object
	        if (!cellsCur.solidFromAbove(nextX >> 6, cellsCur.resolveAngle(surfaceAngle)))
	        {
    			int cellY = tileTop(cellIndex(nextY, 512)) + (obstacleHeight << 6);
    			int colY = cellIndex(nextY, 512);
    			        		
    			if (nextY >= cellY)
    			{
    				while (obstacleHeight >= 0)
    				{
    					cellY = tileTop(colY) + (obstacleHeight << 6);
    					// go to next row
    					colY--;
    					
    					CollisionMap.readTile(cellIndex(nextX, 512), colY, collisionPlane, cellsCur);
    					obstacleHeight = cellsCur.highHeight(nextX >> 6);
    				}
    				
    				CollisionMap.readTile(cellIndex(nextX, 512), cellIndex(cellY, 512), collisionPlane, cellsCur);
    				
    				int diff = 0;
    				if ((diff = Math.abs(surfaceAngle - cellsCur.resolveAngle(surfaceAngle))) > 180)
    	    			diff = 360 - diff;
    				        				
    				return cellY;
    			}
	        }
        }
        
    	return -1;
	}

	private void setVelocity(int angle)
	{
		velocityX = (inertia * TrigTable.cos(angle)) / 100;
		velocityY = (inertia * TrigTable.sin(angle)) / 100;
	}
	
	private void refreshSpeed()
	{
		computeSpeed(surfaceAngle);
	}
	
	private void computeSpeed(int nextAngle)
	{
		// Inertia is the projection of the velocity onto the surface direction; setVelocity does
		// the reverse.
		inertia = (velocityX * TrigTable.cos(nextAngle) + velocityY * TrigTable.sin(nextAngle)) / 100;
	}
	
	public final boolean isFinished()
	{
		if (stepCount <= 0)
			return true;
		
		return false;
	}
	
	/**
	 * Switches from sliding to free movement with the given velocity.
	 */
	public final void leaveSurface(int velocityX, int velocityY)
	{
		// Acts only while sliding. The shift is cleared so that a leftover sliding remainder is
		// not flown with the new velocity.
		if (mode == 0)
		{
			mode = 1;
			
			this.velocityX = velocityX;
			this.velocityY = velocityY;
			
			this.shiftX = 0;
			this.shiftY = 0;
		}
	}
	
	/**
	 * Interrupts execution of current mover instance.
	 */
	public final void stop()
	{
		// Clears every motion term but keeps the mode, so in mode 1 the next update adds gravity
		// again.
		inertia = 0;
		velocityX = 0;
		velocityY = 0;
		shiftX = 0;
		shiftY = 0;
		
		blocked = true;
	}
	
	public final void release(){}

}
