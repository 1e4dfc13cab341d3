package game;

import javax.microedition.lcdui.Graphics;

/**
 * A rider on a bike. The player (type 0) rides with GameCanvas.keysHeld and GameCanvas.updatePhysics' steering;
 * AI riders (type 1) follow their target point along the lanes of the path, one step after another.
 */
public final class Racer
{
	// top speed of each bike; speed is in world units per 150 ms
	public static int[] maxSpeeds = { 1200, 1300, 1400 };
	// top speed of each gear
	public static int[] gearSpeeds = { 350, 600, 850, 1100, 1400 };
	private static final int OFF_ROAD_SPEED = 450;
	// leaving the road faster than this throws the rider off
	private static final int CRASH_SPEED = 1000;
	// a target point closer than this counts as reached
	private static final int REACH = 600;

	public int x;
	public int y;
	public int z;
	public int speed;
	public int heading;
	public int lean;
	// on the road
	public boolean grip;
	public boolean crashed;
	// 0 on the grid, 1 racing, 5 crashed
	public int state;
	// player: frames off the road in a row
	public int counter;
	// path index of the road cell the rider was last on
	public int tile;
	// path index of the target's cell
	public int waypoint;
	// ms since the start
	public long timer;
	// {cell, step direction, lateral lane, step, x, z}
	public int[] target;
	public Matrix transform = new Matrix();
	public Model body;
	private Model rider;
	private int type;
	private int index;

	public Racer(Model bike, int type, Model rider, int index)
	{
		body = bike;
		this.type = type;
		this.rider = rider;
		this.index = index;
		reset();
	}

	public void reset()
	{
		speed = 0;
		lean = 4096;
		grip = true;
		crashed = false;
		state = 0;
		counter = 0;
		tile = 0;
		timer = 0L;
		short start = Track.path[0];
		GameCanvas.track.locate(start, 1, 0);
		int fromX = Track.resultX;
		int fromZ = Track.resultY;
		GameCanvas.track.locate(start, 1, GameCanvas.track.laneCount(start));
		heading = headingTo(fromX, fromZ, Track.resultX, Track.resultY);
	}

	public void setPosition(int x, int z)
	{
		this.x = x;
		this.z = z;
	}

	public void setHeading(int a)
	{
		heading = a;
	}

	public void update(long elapsed)
	{
		if(state != 0)
		{
			timer += elapsed;
			if(state == 5)
			{
				speed = Math.max(0, speed - (int) (3000L * elapsed / 1000L));
			}
			else if(type == 1)
			{
				followTarget(elapsed);
			}
			else if(GameCanvas.subState >= 4)
			{
				// after the finish: ride to the target and stop there
				if(GameCanvas.distanceSquared(x, z, target[4], target[5]) > (long) REACH * REACH)
				{
					turnToTarget(102);
				}
				else
				{
					speed = Math.max(0, speed - (int) (1500L * elapsed / 1000L));
				}
			}
			else
			{
				ride(elapsed);
			}
			x += (int) (GameCanvas.sin(GameCanvas.radiansToDegrees(heading)) * speed * elapsed / 153600L);
			z += (int) (GameCanvas.cos(GameCanvas.radiansToDegrees(heading)) * speed * elapsed / 153600L);
			int t = Track.decode(GameCanvas.track.tileAt(x, z));
			grip = t < Track.pathLength();
			if(grip && t != tile)
			{
				tile = t;
				if(type == 0)
				{
					GameCanvas.updateCheckpoint();
				}
			}
		}
		transform.identity();
		transform.translate(x, y - 100, z);
		transform.rotate(0, 4096, 0, heading);
		transform.rotate(0, 0, 4096, lean - 4096);
	}

	public void draw(Graphics g)
	{
		body.node.load(transform);
		body.render();
		if(rider != null)
		{
			rider.node.load(transform);
			rider.render();
		}
	}

	private void ride(long elapsed)
	{
		int gear = 0;
		while(gear < gearSpeeds.length - 1 && speed >= gearSpeeds[gear])
		{
			gear++;
		}
		if((GameCanvas.keysHeld & 1) != 0)
		{
			speed += (int) ((1000 - 180 * gear) * elapsed / 1000L);
		}
		else if((GameCanvas.keysHeld & 4) != 0)
		{
			speed -= (int) (1800L * elapsed / 1000L);
		}
		else
		{
			speed -= (int) (250L * elapsed / 1000L);
		}
		speed = Math.max(0, Math.min(speed, maxSpeeds[GameCanvas.selectedCup]));
		if(grip)
		{
			counter = 0;
		}
		else if(++counter == 1 && speed > CRASH_SPEED)
		{
			state = 5;
			crashed = true;
			lean = 5500;
			GameCanvas.stateClock = 0;
			return;
		}
		else if(speed > OFF_ROAD_SPEED)
		{
			speed = Math.max(OFF_ROAD_SPEED, speed - (int) (2000L * elapsed / 1000L));
		}
		if((GameCanvas.keysHeld & 0xa) == 0)
		{
			lean += lean < 4096 ? Math.min(32, 4096 - lean) : -Math.min(32, lean - 4096);
		}
		lean = Math.max(3584, Math.min(4608, lean));
	}

	private void followTarget(long elapsed)
	{
		// reaction time at the lights, longer for riders further down the order
		if(timer < index * 120)
		{
			return;
		}
		for(int i = 0; i < 4 && isReached(); i++)
		{
			nextTarget();
		}
		turnToTarget(3216);
		int wanted = maxSpeeds[(index - 1) % 3] * (96 - index) / 100;
		int kind = Track.decode(GameCanvas.track.cells[target[0]]);
		if(kind == 4 || kind == 5)
		{
			wanted = wanted * 80 / 100;
		}
		else if(kind == 3)
		{
			wanted = wanted * 90 / 100;
		}
		if(GameCanvas.lapProgress[index] >= Track.pathLength() * 3)
		{
			wanted = 600;
		}
		if(speed < wanted)
		{
			speed = Math.min(wanted, speed + (int) (500L * elapsed / 1000L));
		}
		else
		{
			speed = Math.max(wanted, speed - (int) (1000L * elapsed / 1000L));
		}
	}

	// turns by at most most towards the target, leaning into the turn
	private void turnToTarget(int most)
	{
		int turn = GameCanvas.mod(headingTo(x, z, target[4], target[5]) - heading + 3216, 6432) - 3216;
		turn = Math.max(-most, Math.min(most, turn));
		heading += turn;
		lean = 4096 - Math.max(-512, Math.min(512, turn * 4));
	}

	// close to the target, or already past it
	private boolean isReached()
	{
		long dx = target[4] - x;
		long dz = target[5] - z;
		return dx * dx + dz * dz < (long) REACH * REACH
				|| dx * GameCanvas.sin(GameCanvas.radiansToDegrees(heading)) + dz * GameCanvas.cos(GameCanvas.radiansToDegrees(heading)) <= 0L;
	}

	private void nextTarget()
	{
		target[3] += target[1];
		if(target[3] < 0 || target[3] > GameCanvas.track.laneCount(target[0]))
		{
			waypoint = (waypoint + 1) % Track.pathLength();
			boolean backwards = Track.isMirrored(waypoint);
			if(backwards != target[1] < 0)
			{
				// lanes count across the cell's own direction: keep to the same side of the road
				target[2] = 2 - target[2];
			}
			target[0] = Track.path[waypoint];
			target[1] = backwards ? -1 : 1;
			target[3] = backwards ? GameCanvas.track.laneCount(target[0]) - 1 : 1;
		}
		GameCanvas.track.locate(target[0], target[2], target[3]);
		target[4] = Track.resultX;
		target[5] = Track.resultY;
	}

	// heading (6432 a turn, 0 along +z, a quarter along +x) from one point towards another
	private static int headingTo(int fromX, int fromZ, int toX, int toZ)
	{
		return GameCanvas.mod(1608 - GameCanvas.angleOf(toZ - fromZ, toX - fromX), 6432);
	}
}
