package unnamed;

/** A game actor and its per-frame behaviour. */
public final class Actor implements Renderable
{
	int type;		// The actor type
	int slot;
	int flags;
	int posX;
	int posY;
	int action;		// action to be performed
	private int tillAction; 	// countdown used by the behaviour states
	byte[] data;
	short[] stats;
	int[] optionalData;
	private int[] rect;
	private short xHomePos = -1;
	private short yHomePos = -1;
	Actor target;
	short posMode;
	int spriteSet;
	int currentFrame;
	
	private static int[] InitTypes = {0,0,1,1,1,0,0,0,0,0};
	private static int[][] intTable;
	private static byte[][][] byteCube;	
	private static byte[] firstBytes;
	private static byte[] secondBytes;
	private static byte[] thirdBytes;
	private static byte[][] byteTable;
	private static byte[][] byteGrid;
	private static short[] shortList;
	private static short[][] shortTable;
	private static int[] AngZoneLimits;
	private static int[] facingTbl;
	
	/***************************************************************************
	* NAME: updateBehavior
	* DESCRIPTION: update function for non-controlled actors
	***************************************************************************/
	/* handle all the NPC's behaviour going on, based on how close they are to the Player.
	 * */
	private void updateBehavior()
	{
		if ((flags & 0x10) != 0) return;
		advanceFrame();
		// With bit 64 set the frame still advances and only behaviour is skipped. Bit 0x10 skips
		// both.
		if ((flags & 64) != 0) return;
		if (isPlayerPresent())
		{
			if (action!= 5)
			{
				int[] player = new int[2];
				getPlayerPosition(player);
				int n = posX - player[0];
				int n2 = posY - player[1];
				// Comparing the squared distance against 36 squared avoids a square root. Within
				// 36 units the actor switches to flying away.
				if (36*36 > n * n + n2 * n2)
				{
					setState2(5);
				}
			}
		}
		stats[14] = (short)getZoneStatus(posX, posY);
		Actor nPC;
		Actor ae2;
		if (stats[14] != 0)
		{
			switch (action)
			{
			case 0: 
				
				if (stats[14] == 2)
				{
					setState2(2);
				}
				break;
			case 1: 
				if (stats[14] == 2)
				{
					setState2(2);
					break;
				}

				int n = Game.angle((long)(stats[7] - posY), (long)(stats[6] - posX));
				int[] player = new int[2];
				getPlayerPosition(player);
				int n2 = Game.angle((long)(player[1] - posY), (long)(player[0] - posX));
				// Only differences of 0 to 59 degrees count, so the player must lie up to 59
				// degrees to one side of the path to the destination. The +360 keeps the remainder
				// non-negative.
				if (Math.abs((n + 360 - n2) % 360) < 60)
				{
					setState2(2);
					break;
				}
				break;
			case 2:
				if (!(stats[14] == 2 && tillAction <= 0))
				{
					break;
				}
				setState2(2);
				break;
			case 3:
				
				if (stats[14] == 2)
				{
					setState2(2);
					break;
				}

				ae2 = nPC = target;
				// Looks two rotation steps ahead (data[0]*10 degrees) and reverses the rotation
				// direction if that point falls in the player's zone 2.
				if (getZoneStatus(ae2.posX + stats[1] * Game.cos(stats[2] + data[0] * 10) / 65536, ae2.posY + (stats[1] * Game.sin(stats[2] + data[0] * 10) / 65536 << 1) / 3) != 2)
				{
					break;
				}
				byte[] byArray = data;
				byArray[0] = (byte)(- byArray[0]);
				break;
			case 4:
				if (stats[14] == 2)
				{
					setState2(2);
				}
				break;
			}
		}
		switch (action)
		{
			case 0: //wander around the home spot until a target is found
			{
				//decrease the timer
				tillAction--;
				if (tillAction < 0)
					tillAction = 0;
				
				//Time to pick a spot to go to.
				if (tillAction==0)
				{
					ae2 = nPC =this;
					int thedist, minDist=0;
					Actor targ = null;

					//pick the nearest hero house or unlocked boss
					for(thedist=Game.firstActor ;thedist<Game.actorCount; ++thedist)
					{
						// Candidates are type 0, or type 9 with data[2] of 0 or 1. Candidates in
						// zone 2 are skipped, and on equal distance the first found is kept.
						if (Game.actors[thedist].type==0  ||
							Game.actors[thedist].type==9 &&
							(Game.actors[thedist].data[2]==1 || Game.actors[thedist].data[2]==0))
						{
							int zone = nPC.getZoneStatus(Game.actors[thedist].posX, Game.actors[thedist].posY);
							if (zone == 2) continue;
							
							int d = Game.distance(Game.actors[thedist].posX - ae2.posX, Game.actors[thedist].posY - ae2.posY);
							if (targ==null)
							{
								targ = Game.actors[thedist]; 
								minDist = d;
							}
							else
								if (d<minDist)
							    {
									targ = Game.actors[thedist];
									minDist = d;
								}
						}
					}
				                  
					nPC.target = targ;
					
					//If he will walk towards someone, continue
					if (nPC.target!=null)
				    {
						setState2(1);
						break;
				    }		
				}
				
				// If the guy doesn't want to move, then he can just wander around the home spot.
				stats[11] += 3;
				stats[11] %= 360;
				// >> 16 rounds toward negative infinity while / 65536 rounds toward zero, so x and
				// y offsets truncate differently when negative.
				posX = stats[12] + (20 * Game.cos(stats[11]) >> 16);
				// sin times cos traces a figure-eight around the home spot. Truncation after each
				// factor keeps the vertical swing to a few units.
				posY = stats[13] + (5 * Game.sin(stats[11]) / 65536 * Game.cos(stats[11]) / 65536 << 1) / 3;
				break;
			}
			case 1: //move towards a position to start a fight
			{
				if (UpdatePosition(stats[6], stats[7]))
				{
					setState2(3);		
				}
				break;
			}//end 1
			
			case 2://run away from the player
			{
				tillAction--;
				if (tillAction < 0)
					tillAction = 0;

				if (UpdatePosition(stats[6], stats[7]))
					setState2(0);
				break;
			}//end 2
			
			case 3://rotate around its target location
				{
				ae2 =nPC= this;

				if ((flags & 0x20) == 0) {
					nPC.tillAction--;
					if (nPC.tillAction <= 0) {
						nPC.tillAction = 0;
						// if the angle is quasi-backwards, turn 180
						short a = nPC.stats[2];
						// Breaking off to attack is considered only after the countdown ends, and
						// only for angles strictly between 170 and 210 or between 330 and 10. Flag
						// 0x20 stops the countdown, so the actor keeps circling.
						if ((a > 170 && a < 210) || 
							(a > 330 && a < 360) ||
							(a >= 0 && a < 10))
							{
							setState2(4);
							break;
						}
					}
				}
				
				//For faster, rotate in increments of 5 degree
				nPC = nPC.target;
				ae2.stats[2]+=(ae2.data[0])*5;
				
				//re-wind to beginning
				ae2.stats[2] %= 360;
				// Java's % keeps the sign of the dividend, so a negative angle is wrapped back
				// into 0..359.
				if (ae2.stats[2] < 0)
					ae2.stats[2] += 360;
				
				//set the angle bin
				int ang = 0;
				// The bin is the number of leading AngZoneLimits entries the angle exceeds,
				// stopping at the first limit not exceeded.
				for (int rot = Math.abs(ae2.stats[2]), ttl3d=0; ttl3d < AngZoneLimits.length && rot > AngZoneLimits[ttl3d]; ttl3d++)
				{
                    ang++;
				}
                ae2.stats[3] = (short) ang;

				//Finally, position the pirate around its target
				ae2.posX = nPC.posX + ae2.stats[1] * Game.cos(ae2.stats[2]) / 65536;
				// Vertical offsets are scaled by 2/3, and sin and cos results are scaled by 65536.
				// With sin at 65536, a radius of 120 gives a downward offset of 80.
				ae2.posY = nPC.posY + (ae2.stats[1] * Game.sin(ae2.stats[2]) / 65536 << 1) / 3;
				break;
			}//end 3
			
			case 4: //complete pirate attack state
			{
				ae2 = nPC= this;
				if (nPC.data[1] == 0)
				{
					if (UpdatePosition(stats[6], stats[7]))
					{
						nPC.data[1] = 1;
					
						Animation a2 = Game.animations[nPC.optionalData[0]];
						
						if (ae2.stats[5]==1) //if east...
						{
							ae2.optionalData[1] = 25;
							ae2.setFrame(5);
						}
						else //if west...
						{
							ae2.optionalData[1] = 22;  //enter a diff state depending if facing E-W
							ae2.setFrame(4);
						}
					
						ae2.optionalData[2] = 0;
						ae2.optionalData[3] = a2.getFrameDuration(ae2.optionalData[1], ae2.optionalData[2]);
						ae2.tillAction = 20;
					}
				} else if (nPC.data[1] == 1) //make him attack
				{
					nPC.tillAction--;
					if (nPC.tillAction < 0)
						nPC.tillAction = 0;
				
					Actor hero = ae2.target;
					// The target gets this event on every frame of the attack phase, not once.
					hero.onEvent(12, 1, null);
				
					Animation a = Game.animations[ae2.optionalData[0]];
					ae2.optionalData[3]--;
					if (ae2.optionalData[3] <= 0)
					{
						ae2.optionalData[2]++;
						if (ae2.optionalData[2] >= a.getFrameCount(ae2.optionalData[1]))
						{
							// optionalData[4] decides what happens at the end of a sequence: 1
							// restarts it, anything else holds the last frame and marks it with 2.
							if (ae2.optionalData[4] == 1)
                            {
                                ae2.optionalData[2] = 0;  //continue
                            }
							else
							{
                                ae2.optionalData[2]--;
                                ae2.optionalData[4] = 2;	// stay on the last frame
                            }      
						}
						ae2.optionalData[3] = a.getFrameDuration(ae2.optionalData[1], ae2.optionalData[2]);
					}

					//if we should change the mode..
					if (ae2.optionalData[4]==2)
					{
						// Sequences run 25, 26, 27 facing east and 22, 23, 24 facing west. When 27
						// or 24 ends, the actor heads to the point opposite the attack angle
						// stats[4], at radius stats[1].
						if (ae2.optionalData[1]==25 || ae2.optionalData[1]==22)
						{
							ae2.optionalData[1]++;
							ae2.optionalData[2] = 0;
							ae2.optionalData[4] = 1;
						} 
						else if (ae2.optionalData[1]==27 || ae2.optionalData[1]==24)
						{
							nPC.data[1] = 2;
							int angle = ae2.stats[4] + 180;
							int xPos = ae2.stats[1] * Game.cos(angle) / 65536;
							int yPos = ae2.stats[1] * Game.sin(angle) / 65536;
							Actor aim = ae2.target;
							ae2.stats[6] = (short)(aim.posX + xPos);
							ae2.stats[7] = (short)(aim.posY + (yPos << 1) / 3);
							ae2.stats[8] = 6;
						}
					}
				
					// Sequences 26 and 23 loop until the 20-frame countdown set on arrival runs
					// out, then advance once to 27 or 24.
					if (
							(ae2.optionalData[1] == 26 || ae2.optionalData[1] == 23) && 
			                nPC.tillAction == 0) 
						{
		                    ae2.optionalData[1]++;
		                    ae2.optionalData[2] = 0;
		                    ae2.optionalData[4] = 0;
		                    break;
		                }
				}
				else if (nPC.data[1] == 2)
				{
					if (UpdatePosition(stats[6], stats[7]))
					{
						// Circling resumes on the side opposite where the attack began.
						ae2.stats[2] = (short)(ae2.stats[4] + 180);
						setState2(3);
					}
				}
				break;
			}//end 4

			case 5://dempat blastoff 
			{	
				int sx = posX;
				int sy = posY;
				Actor ae3 = ae2 = this;
				if (ae3.UpdatePosition(ae2.stats[6], ae2.stats[7]))
				{
					// Arrival is notified only for a positive stats[15]. The actor is then removed
					// and this frame's puffs are skipped.
					if (ae2.stats[15] > 0)
						Game.notifyArrival(ae2.stats[15], ae2.slot);
					Game.removeActor( ae2 );
					break;
				}
				// Each frame leaves three puffs, 44 units higher: at the old position, halfway,
				// and three quarters of the way to the new one.
				ae3 = Game.createActor(5);
				ae3.flags |= 6144;
				ae3.spriteSet = 16;
				ae3.setFrame(5);
				ae3.posX = sx;
				ae3.posY = sy-44;
				Game.addActor(ae3);
				ae3 = Game.createActor(5);
				ae3.flags |= 6144;
				ae3.spriteSet = 16;
				ae3.setFrame(5);
				ae3.posX = ae2.posX-((ae2.posX-sx) >> 1);
				ae3.posY = (ae2.posY-((ae2.posY-sy) >> 1))-44;
				Game.addActor(ae3);
				ae3 = Game.createActor(5);
				ae3.flags |= 6144;  
				ae3.spriteSet = 16;
				ae3.setFrame(5);
				ae3.posX = ae2.posX-((ae2.posX-sx) >> 2); 
				ae3.posY = (ae2.posY-((ae2.posY-sy) >> 2))-44;
				Game.addActor(ae3);
				break;
			}//end 5
		}
	}
	
	/**********************************************************************
	 * Helper Function for both pirate and dempat: go spatially towards a 
	 * target. 
	 * Parameters: target x and y values.
	 * Return: true once the target has been reached.
	 **********************************************************************/
	private boolean UpdatePosition( int x, int y)
	{
		int abs1 = x - this.posX;
		int abs2 = y - this.posY;
		// Arrival is tested on the summed absolute distance. Within one step (stats[8]) the actor
		// snaps onto the target and true is returned, which also keeps n3 above zero below.
		if ((abs1 = Math.abs(abs1)) + (abs2 = Math.abs(abs2)) <= this.stats[8])
		{
			this.posX = x;
			this.posY = y;
			return true;
		}
		int n3 = (abs1 > abs2 ? abs1 : abs2);
		int n4 = x - this.posX;
		int n5 = y - this.posY;
		// Steps are in 1/64 units so the shorter axis keeps its ratio. From (0,0) to (100,50) at
		// speed 6, n6 is 384 and n7 is 192, so the actor moves to (6,3). The leftover fraction is
		// dropped every frame.
		int n6 = (n4 * this.stats[8] << 6) / n3;
		int n7 = (n5 * this.stats[8] << 6) / n3;
		this.posX = (this.posX << 6) + n6 >> 6;
		this.posY = (this.posY << 6) + n7 >> 6;
		return false;
	}
	
	private byte getZoneStatus(int i, int i2)
	{
		if (!isPlayerPresent())
			return 0;
		int[] n5 = new int[2];
		getPlayerPosition(n5);
		int n4 = Game.distance(n5[0] - i, n5[1] - i2);
		int n3 = Game.angle((long)(i2 - n5[1]), (long)(i - n5[0]));
		// Returns 0 with no player or beyond 80 units, and 2 inside 40.
		if (n4 < 40)
		{
			return 2;
		}
		if (n4 < 80)
		{
			n4 = Game.controlled.getPriority() + 3 & 3;
			// This is the quadrant of the actor as seen from the player, with each 90-degree
			// sector centred on an axis; 350 degrees gives (395/90)&3 = 0. Between 40 and 80 units
			// the zone is 2 only in sector (priority + 3) & 3, so priority 1 selects sector 0.
			if (((n3 + 45) / 90 & 3) == n4)
			{
				return 2;
			}
			return 1;
		}
		return 0;
	}

	// Switches to a new behaviour state and sets it up.
	private void setState2(int d)
	{	
		if (this.action!=d) //if you're not already in the mode you want to be in.
		{
			this.action=d;
			
			//What mode you enter
			switch (this.action)
			{
			case 0: //start wandering
				//face the target
				if (this.target!=null)
				{
					if (this.posY < this.target.posY) 
					{
						if (this.posX < this.target.posX)
						{
							this.setFrame(0);
						} else {this.setFrame(1);}
					} else
  						if (this.posX < this.target.posX)
  						{
  							this.setFrame(2);
  						}
  						else
  						{
  							this.setFrame(3);
  						}
				} else //do the same thing for the hero
				{
					if (this.posY < Game.hero.posY) 
					{
						if (this.posX < Game.hero.posX)
						{
							this.setFrame(0);
						} else {this.setFrame(1);}
					} else if (this.posX < Game.hero.posX)
					{
							this.setFrame(2);
					}
					else
					{
						this.setFrame(3);
					}
				}

                //set target position to loop around
				this.stats[11] = 90; //angle
				// Starting near 90 degrees, where cos is zero, keeps the first loop step close to
				// the recorded spot.
				this.stats[12] = (short)this.posX;
				this.stats[13] = (short)this.posY;
				
				this.tillAction=10;
				break;
			case 1: //start circling the target
			{
				int thePos=0; 
				Actor n2 = this;
				Actor ae2 = this.target;
				int cosA = n2.posX - ae2.posX;
				
				int theAngle = Game.angle((long) (n2.posY - ae2.posY), (long) cosA);
								
				
				// Start by quadrant
				thePos = theAngle / 90;
				// facingTbl is indexed by quadrant 0..3, so the angle must be below 360.
				n2.stats[10] = (short)facingTbl[thePos];
								
				switch (thePos) 
				{
    				case 0:
    					theAngle = 135;
    					n2.data[0] = 1;
    					n2.stats[1] = 150 - 30;
    					break;
    				case 1:
    					theAngle = 45;
    					n2.data[0] = -1;
    					n2.stats[1] = 140 - 10;
    					break;
    				case 2:
    					theAngle = 315;
    					n2.data[0] = 1;
    					n2.stats[1] = 150 - 30;
    					break;
    				case 3:
    					theAngle = 225;
    					n2.data[0] = -1;
    					n2.stats[1] = 140 - 10;
    					break;
				}  // switch thePos
				n2.stats[2] = (short)theAngle;
						
				//Now set the angle bin
				int bin = 0;
				int absAngle = Math.abs(n2.stats[2]);
				while (bin < AngZoneLimits.length && absAngle > AngZoneLimits[bin])
				{
					++bin;
				}
					
				n2.stats[3] = (short)bin;  // the angular bin
					
				//Get to a posX,posY location aimed at
				int w = n2.stats[1] * Game.cos(theAngle) / 65536;
				int h = n2.stats[1] * Game.sin(theAngle) / 65536;
				
				n2.stats[6] = (short)(ae2.posX + w);
				// This is the destination on the circle. data[0] is the rotation direction and
				// stats[1] the radius, 120 or 130.
				n2.stats[7] = (short)(ae2.posY + (h << 1) / 3);
				n2.stats[8] = 6; //speed
				break;
			}
			case 2:
			{
				//Run off at a random angle away from the player.
								
				int[] arrayOfInt = new int[2];
				getPlayerPosition(arrayOfInt);
				int dx = (arrayOfInt[0] - this.posX);
				int dy = (arrayOfInt[1] - this.posY);
				int theAngle = Game.angle((long)(dy), (long)(dx));
								
				int thePos = theAngle / 90;
								
				this.stats[10] = (short)facingTbl[thePos];
								
								
				// Masking with 1 yields 0 or 1 even when Math.abs returns a negative value for
				// Integer.MIN_VALUE.
				int coin = (Math.abs(Game.random.nextInt()) & 1);
				int side = (coin == 0) ? -1 : 1;
								

				// Turning 120 degrees either way from the direction toward the player sends the
				// actor off away from the player, to one side.
				int thePos4 = (theAngle + (side*120))%360;

				int theX = this.posX + (100) * Game.cos(thePos4)/65536;
				int theY = this.posY + (100) * Game.sin(thePos4)/65536;
				
				this.stats[6] = (short)theX;
				this.stats[7] = (short)theY;
				this.stats[8] = 7; //speed
								
				this.tillAction = 5;
				break;
			}
			
			case 3:
			{
				this.tillAction = 30;
				break;
			}
			case 4:
			{
				Actor hero = this.target;
				this.stats[5] = 0;
				if (this.posX > hero.posX)
					this.stats[5] = 1;
				
				
				//Make him go right behind the target
				this.data[1]=0;
				this.stats[4] = this.stats[2];
				
				// The approach point is 45 units from the target along the current circling angle.
				// That angle is saved in stats[4] for the retreat.
				int thePosX = hero.posX + (45) * Game.cos(this.stats[4])/65536;
				int thePosY = (45) * Game.sin(this.stats[4])/65536;
				thePosY = hero.posY + (thePosY<<1)/3;
				this.stats[6] = (short)thePosX;
				this.stats[7] = (short)thePosY;
				this.stats[8] = 6; //speed

				break;
			}//end case 4
			
			case 5: //fly away from the player
			{
				int[] ArrayOfInt = new int[2];
				getPlayerPosition(ArrayOfInt);
				int a2 = this.posX-ArrayOfInt[0];
				int theAngle = Game.angle((long)(this.posY-ArrayOfInt[1]), (long)(a2));

				new java.lang.StringBuffer().append("dempatAngle:").append(theAngle).toString();
				int quadrant = theAngle / 90;
				this.stats[10] = (short)facingTbl[quadrant];
				
				int posX= this.posX +(300)*Game.cos(theAngle)/65536;
				int posY= this.posY +(300)*Game.sin(theAngle)/65536;
				this.stats[6] = (short)posX;
				this.stats[7] = (short)posY;
				this.stats[8] = 25; //speed
			}
			}
		} 	
	}

	/***********************************************************************
	 * NAME: getPlayerPosition
	 * DESCRIPTION: Gets the players position, and puts it into an array
	 * Used for quick assignment.
	 ***********************************************************************/
	private static void getPlayerPosition(int[] add)
	{
		// With no player the array is left untouched, so a freshly allocated one reads (0,0).
		if (isPlayerPresent()==false) 
			return;
		
		add[0]=Game.controlled.posX;
		add[1]=Game.controlled.posY;
	}
	
	public static boolean isPlayerPresent()
	{
		if ((Game.controlled!=null) && (Game.controlled.type==36) )
			return true;
		return false;
	}
	
	/***********************************************************************
	 * Update function for controlled actors
	 ***********************************************************************/
	private void updateControlled()
	{
		advanceFrame();
		
		if ((flags & 64) != 0) return;
		
		/* check whether it is time to leave */
		if (action==0 || action==1)
		{
			// Leaving is triggered by a 4112 key on the controlled actor, or once the frame count
			// stats[0] reaches stats[1], such as the limit updateSpeed sets.
			if ((Game.controlled!=null) && (Game.controlled==this) && ((Game.keys & 4112)!=0)  ||
					stats[0]>=stats[1])
			{
				if ((Game.keys & 4112)!=0)
					Game.setKeyState(0);

				if ((Game.stateFlags&1024)==0  ||  Game.stateMode!=8)
					setMode(2);
			}
		}
		
		switch (action)
		{
			case 0:
				// Each direction mask combines two key bits, and 43535 is exactly their union
				// (2052 | 8200 | 513 | 32770).
				if ((Game.keys & 43535)!= 0)
				{
					if (Game.controlled!=null && Game.controlled == this) //only if it's ME
					{
						setMode(1);
					}
				}
				break;
			
			case 1: //move with the keys
				//Set the local vars
				if (Game.controlled!=null && Game.controlled == this)
				{
					int facing = 0;
					int npX = posX;
					int npY = posY;
					
					//If KEY_LEFT
					if ((Game.keys & 2052)!= 0)
					{
						npX -= 4;
					}

					//If KEY_RIGHT
					if ((Game.keys & 8200)!= 0)
					{
						npX += 4;
					}

					//If KEY_UP
					if (((Game.keys & 513)!= 0))
					{
						npY -= 4;
					}

					//if KEY_DOWN
					if ((Game.keys & 32770)!= 0)
					{
						npY += 4;
					}
					
					int diffX = (npX - posX);
					int diffY = (npY - posY);
					
					//Change the facing
					if ((diffX!=0)||(diffY!=0))
					{
				    	setPriority(directionOf(diffX, diffY));
				    	facing = 4 + getPriority();
				    	if (currentFrame!=facing)
				    	{
				    		setFrame(facing);
				    	}
					}

					// flag the hero and this actor while the new position is tested
					Game.hero.flags |= 0x80;
					flags |= 0x80;
					if (!Game.collides(npX, npY))
					{
						//move to the new position
						posX = npX;
						posY = npY;
					}
					
					flags &= ~0x80; 
					Game.hero.flags &= ~0x80;

					//If there are no more keys pressed...
					if ((Game.keys & 43535)== 0)
					{
						setMode(0);
					}
					alertNearbyUnits(100, false);
				} else
						setMode(0);
				break;	
				
			case 2:
				if (stats[0]>=30)	setMode(3);
				break;
			
			case 3:
				if (stats[0]>=10)
				{
					if ((Game.progressFlags&512)==0)
					{
						Game.queueEvent((short)9);
					}
					//If this update is the one for the controlled actor
					if (Game.controlled!=null && Game.controlled==this)
					{
						Game.hero.setAction2(0);
						Game.setHeroControl(false);
					}
					if (this !=null)
					{
						Game.removeActor(this);
						return;
					}
				}
				break;
		}
		// The counter stops while stateFlags bit 1024 is set and stateMode is 8, the same
		// condition that blocks leaving.
		if ((Game.stateFlags&1024)==0 || Game.stateMode!=8)
		{
			stats[0]++;
		}
	}//end of updateControlled()


	private void alertNearbyUnits(int range, boolean ignorePath)
	{
		if (Game.actors!=null)
		{
			for (int i = Game.firstActor; i < Game.actorCount; i++)
			{
				if(Game.actors[i]!=null &&
						Game.actors[i].type == 12)
				{
					Actor other = Game.actors[i];
					
					// Units already in these actions are not alerted again. 14 is the action
					// alerting puts them into.
					if (other.action!=0 && other.action!=3 && other.action!=12 &&
							other.action!=13 && other.action!=16 && other.action!=14)
					{
						//get x and y delta
						int xDelta = other.posX-this.posX;
						int yDelta = this.posY-other.posY;
						int distance = xDelta*xDelta+yDelta*yDelta;

						//get my facing
						int pXlite = (xDelta>>31) & 0x0000001;
						int pYlite = (yDelta>>30) & 0x0000002;
						int dirNow = pXlite | pYlite;
						int dirCo = other.getPriority();
						// l and i2 are the two dirNow values this unit faces for its priority: 0
						// gives 2 and 3, 1 gives 1 and 3, 2 gives 1 and 0, and 3 gives 2 and 0.
						int l = 2 - ((dirCo ^ (dirCo>>1) ) & 1);
						int i2 = ((dirCo-2   >> 31) & 3);
						if (ignorePath || l == dirNow || i2 == dirNow) {
							l = 1;
						} else {
							l = 0;
						}
						if (ignorePath || !Game.isBlocked(posX,posY, other.posX,other.posY,6)) {
							i2 = 0;
						} else {
							i2 = 1;
						}

						boolean inRange = isOnScreenAt(other.posX, other.posY);

						// With range 100 the squared distance must be below 10000. The unit must
						// also face this actor, have an unblocked path and be on screen;
						// ignorePath drops the facing and path tests.
						if ((distance < (range*range) && i2 == 0 && l != 0) && inRange) {
							other.data[2] = 1;
							other.data[25] = 30;
							other.target = this;
							other.setState(14);
						}
					}
					
				}
			}
		}
	}

	public final void updateSpeed()
	{
		stats[1] = 80;
		
		// Thresholds are checked from highest down, so stats[1] ends as 80, 110, 160, 240 or 340.
		if (Game.progress >= 700)
			stats[1] += 260;
		else
			if (Game.progress >= 600)
				stats[1] += 160;
			else
				if (Game.progress >= 400)
				{
					stats[1] += 80;
				}
				else
					if (Game.progress >= 300)
					{
						stats[1] += 30;
					}
		setMode(0);
	}
}
