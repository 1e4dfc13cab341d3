package game;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

import zm.Mid;
import app.game.PlayerPool;

public final class GameCanvas extends Canvas
{
	public TextPanel textPanel = null;

	public static byte gameState = 0;
	public static byte subState = 0;
	public static Image zedImage;
	public static int zedX;
	public static int zedY;
	public static int zedHeight;
	public static int zedWidth = 59;
	public static Image playImage;
	public static int playX;
	public static int playY;
	public static int playWidth;
	public static int playHeight;
	public static int zoomLevel;
	public static long lastTickTime;
	public static int introStep = 0;
	public static String[] texts;
	public static BitmapFont bigFont;
	public static BitmapFont menuFont;
	public static BitmapFont speedFont;
	public static BitmapFont gearFont;
	public static BitmapFont smallFont;
	public static KeyInput input = new KeyInput("0^1^ABC2^DEF3^GHI4^JKL5^MNO\u00d16^PQRS7^TUV8^WXYZ9^*^#");
	public static Image menuSup;
	public static Image splash;
	public static Image bottomBarImage;
	public static Image separatorImage;
	public static Image menuOpRed;
	public static Image ingameSup;
	public static Image finishImage;
	public static Image ingameInf;
	public static Image bestImage;
	public static Image timeImage;
	public static Image lapImage;
	public static Image posImage;
	public static Sprite velIcons;
	public static Sprite lights;
	public static Sprite arrowMenu;
	public static Sprite icons;
	public static Image[] cirImages;
	public static Image pImage;
	public static Image npImage;
	public static Image logoImage;
	public static Image[] riderImages;
	public static boolean ready = true;
	public static Placement placement;
	public static Camera camera;
	public static Matrix[] tyreMarks = new Matrix[8];
	public static Track track;
	public static Model currentBike;
	public static Model[] bikeModels;
	public static Model introModel;
	public static Model selectionModel;
	public static Model skyBox;
	public static Model wheelLights;
	public static Model[] bikeVariants;
	public static Racer[] cars;
	public static int raceClock;
	public TextureHolder[] cirMesh;
	// arctangent lookup, indexed by the ratio in steps of 128
	public static int[] atanTable = {0, 16690644, 32880479, 48153384, 62229728, 74973930, 86369256, 96479729, 105414357,
			113300430, 120266517, 126433105, 131908340, 136786835, 141150102, 145067754, 148598985, 151794041,
			154695594, 157339936, 159758012, 161976285, 164017462, 165901096, 167644085, 169261088, 170764865,
			172166566, 173475966, 174701664, 175851253, 176931453, 177948234, 178906916, 179812249, 180668491,
			181479465, 182248612, 182979042, 183673564, 184334730, 184964856, 185566051, 186140241, 186689186,
			187214497, 187717654, 188200015, 188662833, 189107261, 189534365, 189945129, 190340468, 190721226,
			191088191, 191442093, 191783613, 192113386, 192432003, 192740018, 193037948, 193326278, 193605462,
			193875925, 194138069, 194392269, 194638879, 194878233, 195110644, 195336410, 195555809, 195769107,
			195976553, 196178384, 196374824, 196566085, 196752369, 196933867, 197110760, 197283221, 197451414,
			197615494, 197775610, 197931905, 198084511, 198233559, 198379171, 198521464, 198660550, 198796535,
			198929523, 199059610, 199186891, 199311455, 199433388, 199552772, 199669686, 199784207, 199896405,
			200006352, 200114114, 200219756, 200323339, 200424923, 200524565, 200622320, 200718241, 200812379,
			200904784, 200995502, 201084580, 201172061, 201257988, 201342401, 201425341, 201506846, 201586952,
			201665695, 201743110, 201819229, 201894086, 201967711, 202040133, 202111384, 202181490, 202250478,
			202318377, 202385210, 202451003, 202515780, 202579564, 202642378, 202704243, 202765182, 202825215,
			202884361, 202942641, 203000072, 203056674, 203112465, 203167461, 203221679, 203275136, 203327848,
			203379830, 203431098, 203481665, 203531546, 203580755, 203629305, 203677210, 203724483, 203771135,
			203817178, 203862626, 203907488, 203951777, 203995504, 204038678, 204081310, 204123411, 204164990,
			204206058, 204246622, 204286693, 204326280, 204365390, 204404033, 204442218, 204479951, 204517241,
			204554097, 204590524, 204626532, 204662126, 204697315, 204732104, 204766501, 204800513, 204834145,
			204867404, 204900297, 204932829, 204965005, 204996833, 205028318, 205059464, 205090278, 205120765,
			205150929, 205180777, 205210313, 205239541, 205268468, 205297096, 205325431, 205353478, 205381241,
			205408723, 205435930, 205462865, 205489533, 205515937, 205542081, 205567969, 205593605, 205618993,
			205644135, 205669037, 205693700, 205718129, 205742326, 205766296, 205790041, 205813564, 205836869,
			205859958, 205882835, 205905502, 205927962, 205950219, 205972274, 205994131, 206015792, 206037260,
			206058537, 206079627, 206100530, 206121251, 206141791, 206162152, 206182338, 206202349, 206222189,
			206241860, 206261363, 206280702, 206299877, 206318891, 206337747, 206356445, 206374989, 206393379,
			206411618, 206429708, 206447651, 206465447, 206483100, 206500610, 206517980, 206535211, 206552305,
			206569264, 206586088, 206602781, 206619342, 206635774, 206652079, 206668257, 206684310, 206700240,
			206716048, 206731735, 206747304, 206762754, 206778088, 206793307, 206808411, 206823404, 206838285,
			206853055, 206867717, 206882271, 206896719, 206911061, 206925299, 206939434, 206953467, 206967399,
			206981231, 206994964, 207008600, 207022139, 207035583, 207048932, 207062188, 207075350, 207088421,
			207101402, 207114293, 207127094, 207139808, 207152435, 207164976, 207177432, 207189803, 207202090,
			207214295, 207226418, 207238460, 207250422, 207262305, 207274108, 207285834, 207297483, 207309056,
			207320553, 207331975, 207343323, 207354597, 207365799, 207376929, 207387987, 207398975, 207409893,
			207420742, 207431522, 207442234, 207452879, 207463457, 207473969, 207484416, 207494798, 207505115,
			207515369, 207525560, 207535688, 207545754, 207555759, 207565704, 207575588, 207585412, 207595177,
			207604884, 207614532, 207624123, 207633657, 207643134, 207652556, 207661921, 207671232, 207680488,
			207689690, 207698838, 207707934, 207716976, 207725966, 207734905, 207743792, 207752628, 207761414,
			207770150, 207778836, 207787473, 207796061, 207804601, 207813092, 207821537, 207829934, 207838284,
			207846588, 207854846, 207863059, 207871226, 207879348, 207887426, 207895460, 207903450, 207911396,
			207919300, 207927161, 207934979, 207942756, 207950491, 207958184, 207965836, 207973448, 207981019,
			207988551, 207996042, 208003495, 208010908, 208018282, 208025618, 208032915, 208040175, 208047397,
			208054582, 208061730, 208068841, 208075916, 208082954, 208089957, 208096923, 208103855, 208110751,
			208117613, 208124440, 208131233, 208137992, 208144717, 208151408, 208158067, 208164692, 208171284,
			208177844, 208184372, 208190867, 208197331, 208203763, 208210163, 208216533, 208222872, 208229180,
			208235457, 208241704, 208247922, 208254109, 208260267, 208266395, 208272495, 208278565, 208284606,
			208290619, 208296604, 208302561, 208308489, 208314390, 208320263, 208326109, 208331928, 208337719,
			208343484, 208349222, 208354934, 208360620, 208366279, 208371913, 208377521, 208383103, 208388660,
			208394192, 208399699, 208405181, 208410638, 208416071, 208421479, 208426863, 208432223, 208437559,
			208442872, 208448161, 208453427, 208458669, 208463888, 208469085, 208474258, 208479409, 208484538,
			208489644, 208494728, 208499789, 208504829, 208509848, 208514844, 208519819, 208524773, 208529705,
			208534617, 208539507, 208544377, 208549226, 208554055, 208558863, 208563651, 208568418, 208573166,
			208577894, 208582602, 208587290, 208591959, 208596608, 208601238, 208605849, 208610441, 208615014,
			208619568, 208624103, 208628620, 208633118, 208637598, 208642060, 208646504, 208650929, 208655337,
			208659727, 208664099, 208668454, 208672791, 208677111, 208681413, 208685699, 208689967, 208694218,
			208698452, 208702670, 208706871, 208711055, 208715223, 208719375, 208723510, 208727629, 208731732,
			208735819, 208739890, 208743946, 208747985, 208752009, 208756018, 208760011, 208763988, 208767951,
			208771898, 208775830, 208779747, 208783649, 208787537, 208791409, 208795267, 208799111, 208802940,
			208806754, 208810554, 208814340, 208818112, 208821869, 208825613, 208829342, 208833058, 208836760,
			208840448, 208844123, 208847784, 208851432, 208855066, 208858687, 208862294, 208865889, 208869470,
			208873038, 208876593, 208880136, 208883665, 208887182, 208890686, 208894178, 208897657, 208901123,
			208904577, 208908019, 208911448, 208914865, 208918270, 208921663, 208925044, 208928413, 208931770,
			208935115, 208938448, 208941770, 208945080, 208948378, 208951665, 208954940, 208958204, 208961457,
			208964698, 208967928, 208971147, 208974355, 208977552, 208980738, 208983913, 208987077, 208990230,
			208993372, 208996504, 208999624, 209002735, 209005835, 209008924, 209012003, 209015071, 209018129,
			209021177, 209024214, 209027242, 209030259, 209033266, 209036263, 209039250, 209042227, 209045194,
			209048152, 209051099, 209054037, 209056965, 209059884, 209062793, 209065692, 209068582, 209071462,
			209074333, 209077195, 209080047, 209082890, 209085724, 209088549, 209091364, 209094171, 209096968,
			209099756, 209102536, 209105306, 209108068, 209110821, 209113564, 209116300, 209119026, 209121744,
			209124453, 209127154, 209129846, 209132529, 209135204, 209137871, 209140529, 209143179, 209145821,
			209148454, 209151079, 209153696, 209156305, 209158906, 209161498, 209164083, 209166660, 209169228,
			209171789, 209174342, 209176887, 209179424, 209181953, 209184475, 209186988, 209189495, 209191993,
			209194484, 209196968, 209199443, 209201912, 209204373, 209206826, 209209272, 209211711, 209214142,
			209216566, 209218983, 209221393, 209223795, 209226190, 209228578, 209230959, 209233333, 209235700,
			209238059, 209240412, 209242758, 209245097, 209247429, 209249754, 209252073, 209254384, 209256689,
			209258987, 209261279, 209263563, 209265841, 209268113, 209270378, 209272636, 209274888, 209277133,
			209279371, 209281604, 209283830, 209286049, 209288262, 209290469, 209292669, 209294864, 209297051,
			209299233, 209301409, 209303578, 209305741, 209307898, 209310049, 209312194, 209314332, 209316465,
			209318592, 209320713, 209322828, 209324936, 209327039, 209329137, 209331228, 209333313, 209335393,
			209337467, 209339535, 209341597, 209343654, 209345705, 209347751, 209349790, 209351824, 209353853,
			209355876, 209357893, 209359905, 209361912, 209363913, 209365908, 209367898, 209369883, 209371862,
			209373836, 209375804, 209377768, 209379726, 209381678, 209383626, 209385568, 209387505, 209389437,
			209391363, 209393285, 209395201, 209397112, 209399018, 209400919, 209402815, 209404706, 209406592,
			209408473, 209410349, 209412220, 209414086, 209415948, 209417804, 209419655, 209421502, 209423344,
			209425181, 209427013, 209428840, 209430663, 209432481, 209434294, 209436102, 209437906, 209439705,
			209441500, 209443290, 209445075, 209446855, 209448631, 209450403, 209452170, 209453932, 209455690,
			209457444, 209459193, 209460937, 209462677, 209464413, 209466144, 209467871, 209469593, 209471311,
			209473025, 209474735, 209476440, 209478141, 209479837, 209481529, 209483218, 209484901, 209486581,
			209488257, 209489928, 209491595, 209493258, 209494917, 209496571, 209498222, 209499869, 209501511,
			209503150, 209504784, 209506414, 209508041, 209509663, 209511281, 209512896, 209514506, 209516113,
			209517715, 209519314, 209520909, 209522500, 209524087, 209525670, 209527249, 209528825, 209530396,
			209531964, 209533528, 209535089, 209536645, 209538198, 209539747, 209541293, 209542835, 209544373,
			209545907, 209547438, 209548965, 209550488, 209552008, 209553524, 209555037, 209556546, 209558051,
			209559553, 209561051, 209562546, 209564037, 209565525, 209567010, 209568490, 209569968, 209571441,
			209572912, 209574379, 209575842, 209577303, 209578759, 209580213, 209581663, 209583109, 209584552,
			209585992, 209587429, 209588862, 209590292, 209591719, 209593142, 209594562, 209595979, 209597393,
			209598803, 209600210, 209601614, 209603015, 209604413, 209605807, 209607198, 209608586, 209609971,
			209611353, 209612731, 209614107, 209615479, 209616848, 209618215, 209619578, 209620938, 209622295,
			209623649, 209624999, 209626347, 209627692, 209629034, 209630373, 209631709, 209633042, 209634372,
			209635699, 209637023, 209638344, 209639662, 209640977, 209642289, 209643599, 209644905, 209646209,
			209647510, 209648808, 209650103, 209651395, 209652685, 209653971, 209655255, 209656536, 209657814,
			209659090, 209660362, 209661632, 209662899, 209664164, 209665426, 209666684, 209667941, 209669194,
			209670445, 209671693, 209672938, 209674181, 209675421, 209676658, 209677893, 209679125, 209680355,
			209681581, 209682806, 209684027, 209685246, 209686463, 209687676, 209688888, 209690096, 209691302,
			209692506, 209693707, 209694906, 209696101, 209697295, 209698486, 209699674, 209700860, 209702044,
			209703224, 209704403, 209705579, 209706752, 209707924, 209709092, 209710258, 209711422, 209712584,
			209713743, 209714899, 209716053, 209717205, 209718354, 209719501, 209720646, 209721788, 209722928,
			209724066, 209725201, 209726334, 209727465, 209728593, 209729719, 209730843, 209731964, 209733083,
			209734200, 209735314, 209736427, 209737537, 209738644, 209739750, 209740853, 209741954, 209743053,
			209744150, 209745244, 209746336, 209747426, 209748514, 209749599, 209750683, 209751764, 209752843,
			209753920};
	// quarter-wave sine lookup scaled to 1024, one entry per degree
	public static final long[] sineTable = {0L, 17L, 35L, 53L, 71L, 89L, 107L, 124L, 142L, 160L, 177L, 195L, 212L, 230L,
			247L, 265L, 282L, 299L, 316L, 333L, 350L, 366L, 383L, 400L, 416L, 432L, 448L, 464L, 480L, 496L, 511L, 527L,
			542L, 557L, 572L, 587L, 601L, 616L, 630L, 644L, 658L, 671L, 685L, 698L, 711L, 724L, 736L, 748L, 760L, 772L,
			784L, 795L, 806L, 817L, 828L, 838L, 848L, 858L, 868L, 877L, 886L, 895L, 904L, 912L, 920L, 928L, 935L, 942L,
			949L, 955L, 962L, 968L, 973L, 979L, 984L, 989L, 993L, 997L, 1001L, 1005L, 1008L, 1011L, 1014L, 1016L, 1018L,
			1020L, 1021L, 1022L, 1023L, 1023L, 1024L};
	public static int hitX;
	public static int hitY;
	public static byte menuHint = 0;
	public static short[][] menuPages = { { 11, 22, 13, 14, 15, 16, 17 }, { 19, 18 }, { 21, 22 }, Mid.languageMenu, { 23, 24 }, { 27, 28 }, { 25, 26 }, { 19, 47, 21, 51, 17 }, { 57, 58 }, { 48, 49, 50 },
			{ 91, 92 } };
	public static byte menuId = 0;
	public short[] menuItems;
	public int firstItem = 0;
	public int lastItem = 0;
	public int selectedItem = 0;
	public byte[] stackMenu = new byte[4];
	public byte[] stackFlags = new byte[4];
	public byte[] stackPos = new byte[4];
	public int stackDepth = -1;
	public static int visibleCount;
	public int menuTop;
	public static int loadProgress = 0;
	public static int loadMax = 0;
	public static boolean loading = false;
	public static int SLOT_0 = 0;
	public static int SLOT_1 = 1;
	public static int SLOT_2 = 2;
	public static int SLOT_3 = 3;
	public static int SLOT_4 = 4;
	public static int SLOT_5 = 5;
	public static int SLOT_6 = 6;
	public static int SLOT_7 = 7;
	public static int SLOT_8 = 8;
	public static int UNIT_0 = 10;
	public static int UNIT_1 = 1;
	public static int UNIT_2 = 10;
	public static int UNIT_3 = 1;
	public static int UNIT_4 = 29;
	public static int UNIT_5 = 1;
	public static int UNIT_6 = 17;
	public static int UNIT_7 = 1;
	public static int totalUnits = UNIT_2 + UNIT_1 + UNIT_0 + UNIT_3 + UNIT_4 + UNIT_5 + UNIT_6 + UNIT_7;
	public static int[] slotOffsets;
	public static int unitScale;
	public static Random rng;
	public static int lookX;
	public static int lookY;
	public static short[] cellState;
	public static int[] lapProgress;
	public static int[] finishTimes;
	public static int lapBase;
	public static int lastLapTime;
	public static int lastCheckpoint;
	public static int[] points;
	public static int playerPlace;
	public static int[] placings;
	public static int[] rankIndex;
	public static int[] bestTimes;
	public static final int[] pointsTable;
	public static int bannerX;
	public static int lightChoice;
	public boolean drawn = false;
	public static int[] frameBuf;
	public static int passedIndex;
	public static byte bannerStyle;
	public static boolean bannerFlag;
	public static long totalTime;
	public static int[] prevPos;
	public static int[] bestPos;
	public static int[] curPos;
	public static int stateClock;
	public int countdownOffset = 0;
	public static byte keysHeld;
	public static String saveFileName;
	public static String bestTimesFileName;
	public static short selectedLevel;
	public static short selectedCup;
	public static short selectedChampionship;
	public static long elapsedTime;
	public int cheatIndex = 0;
	public boolean cheatUnlocked = false;
	public char[] cheatCode = { '9', '7', '1', '0', '3' };
	public static boolean running;
	public static boolean frameUpdated;
	public static long frameTimeTotal;
	public static long lastFrameTime;
	public static int elapsed;
	private static int[] crcTable;
	public static String[] highScoreTexts;
	public static ScoreEntry[] scores;
	public static int scoreCount;

	static
	{
		rng = new Random(System.currentTimeMillis());
		lookX = 1;
		lookY = 1;
		pointsTable = new int[] { 10, 8, 6, 4, 2, 0 };
		bannerX = 0;
		lightChoice = -1;
		passedIndex = -1;
		bannerStyle = 0;
		bannerFlag = false;
		totalTime = 0L;
		prevPos = new int[6];
		bestPos = new int[6];
		curPos = new int[6];
		stateClock = 0;
		saveFileName = "mou";
		bestTimesFileName = "best";
		selectedLevel = -1;
		selectedCup = -1;
		selectedChampionship = -1;
		elapsedTime = 0L;
		running = false;
		frameUpdated = false;
		frameTimeTotal = 0L;
	}

	public static short readShort(byte[] data, int offset)
	{
		return (short) (0xff & data[offset + 1] | (0xff & data[offset]) << 8);
	}

	public static int readInt(byte[] data, int offset)
	{
		return 0xff & data[offset + 3] | (0xff & data[offset + 2]) << 8 | (0xff & data[offset + 1]) << 16 | (0xff & data[offset]) << 24;
	}

	public static int mod(int numerator, int denominator)
	{
		if(numerator % denominator >= 0)
		{
			return numerator % denominator;
		}
		return numerator % denominator + denominator;
	}

	// linear interpolation, t in 1/1024 steps
	public static int lerp(int from, int to, int t)
	{
		return from + (to - from) * t / 1024;
	}

	public static long distanceSquared(long x1, long y1, long x2, long y2)
	{
		return x2 * x2 + x1 * x1 - 2L * x1 * x2 + (y2 * y2 + y1 * y1 - 2L * y2 * y1);
	}

	public static long min(long a, long b)
	{
		if(a < b)
		{
			return a;
		}
		return b;
	}

	private static int atan(int ratio)
	{
		int index;
		int value;
		if(abs(index = ratio >> 7) < atanTable.length - 1)
		{
			int fraction = abs(ratio - (index << 7));
			value = atanTable[abs(index)] + (atanTable[abs(index + 1)] - atanTable[abs(index)]) * fraction / 128;
		}
		else
		{
			value = atanTable[atanTable.length - 1];
		}
		if(ratio < 0)
		{
			value = -value;
		}
		return value >> 17;
	}

	private static boolean isSpecialTile(int tileIndex)
	{
		if(tileIndex == 0)
		{
			return false;
		}
		for(int i = 0; i < Track.specialTiles.length; i++)
		{
			if(Track.specialTiles[i] == tileIndex)
			{
				return true;
			}
		}
		return false;
	}

	public static void updateCheckpoint()
	{
		if(!isRoadTile(GameCanvas.cars[0].tile + 1))
		{
			return;
		}
		if(isSpecialTile(GameCanvas.cars[0].tile))
		{
			GameCanvas.passedIndex = GameCanvas.cars[0].tile;
			GameCanvas.bannerStyle = 0;
			GameCanvas.bannerFlag = isGrassTile(GameCanvas.cars[0].tile + 1);
			return;
		}
		if(Track.isMarkedTile(GameCanvas.cars[0].tile))
		{
			GameCanvas.passedIndex = GameCanvas.cars[0].tile;
			GameCanvas.bannerStyle = 1;
			GameCanvas.bannerFlag = isGrassTile(GameCanvas.cars[0].tile + 1);
			return;
		}
		GameCanvas.passedIndex = -1;
	}

	// angle in degrees * 1024, result scaled to 1024
	public static long sin(int angle)
	{
		int factor = 1;
		int reduced;
		if((reduced = mod(angle, 368640)) > 92160 && reduced <= 184320)
		{
			factor = 1;
			reduced = 184320 - reduced;
		}
		else if(reduced > 184320 && reduced <= 276480)
		{
			factor = -1;
			reduced -= 184320;
		}
		else if(reduced > 276480 && reduced <= 368640)
		{
			reduced = 368640 - reduced;
			factor = -1;
		}
		int index = reduced >> 10;
		return factor * (sineTable[index] + ((sineTable[mod(index + 1, sineTable.length)] - sineTable[index]) * (reduced - (index << 10)) >> 10));
	}

	public static int abs(int i)
	{
		if(i > 0)
		{
			return i;
		}
		return -i;
	}

	private static long absLong(long l)
	{
		if(l > 0L)
		{
			return l;
		}
		return -l;
	}

	public static long cos(int angle)
	{
		return sin(angle + 92160);
	}

	public static int radiansToDegrees(int angle)
	{
		return (int) (368640L * angle / 6432L);
	}

	public static int degreesToRadians(int angle)
	{
		return (int) (6432L * angle / 368640L);
	}

	public static final int randomRange(int from, int to)
	{
		return Math.abs(rng.nextInt()) % (to - from + 1) + from;
	}

	public static int angleOf(long x, long y)
	{
		if(y == 0L)
		{
			if(x >= 0L)
			{
				return 1608;
			}
			return 4824;
		}
		int angle = atan((int) (absLong(x << 10) / absLong(y)));
		if(y < 0L && x >= 0L)
		{
			return 3216 - angle;
		}
		if(y < 0L && x < 0L)
		{
			return 3216 + angle;
		}
		if(y >= 0L && x < 0L)
		{
			return -angle;
		}
		return angle;
	}

	public static boolean segmentsIntersect(long s1p1x, long s1p1y, long s1p2x, long s1p2y, long s2p1x, long s2p1y, long s2p2x, long s2p2y)
	{
		long s1dx = s1p2x - s1p1x;
		long s1dy = s1p2y - s1p1y;
		long s2dx = s2p2x - s2p1x;
		long n2x = s2p2y - s2p1y;
		long n2y = -s2dx;
		long n1x = s1dy;
		long n1y = -s1dx;
		long denominator;
		boolean hit;
		long t;
		if((denominator = n2x * (s1p2x - s1p1x) + n2y * (s1p2y - s1p1y)) == 0L)
		{
			if((s1p1x - s2p1x) * n2x + (s1p1y - s2p1y) * n2y == 0L)
			{
				System.out.println("WARNING!! COINCIDENT SEGMENTS");
			}
			hit = false;
			t = -1L;
		}
		else
		{
			t = (n2x * (s2p1x - s1p1x) + n2y * (s2p1y - s1p1y) << 12) / denominator;
			long u = (n1x * (s1p1x - s2p1x) + n1y * (s1p1y - s2p1y) << 12) / (n1x * (s2p2x - s2p1x) + n1y * (s2p2y - s2p1y));
			hit = t >= 0L && t <= 4096L && u >= 0L && u <= 4096L;
		}
		if(hit)
		{
			hitX = (int) ((s1p1x << 12) + s1dx * t >> 12);
			hitY = (int) ((s1p1y << 12) + s1dy * t >> 12);
		}
		return hit;
	}

	public GameCanvas()
	{
		setFullScreen(true);
	}

	private void setFullScreen(boolean fullScreen)
	{
		super.setFullScreenMode(fullScreen);
	}

	private void tick()
	{
		if(loading)
		{
			loadProgress++;
			repaint();
			serviceRepaints();
		}
	}

	private void loadAssets()
	{
		GameCanvas.loading = true;
		GameCanvas.loadMax = 3;
		GameCanvas.loadProgress = 0;
		tick();
		GameCanvas.playImage = ResourceLoader.loadImage("playw.png");
		GameCanvas.playWidth = GameCanvas.playImage.getWidth();
		GameCanvas.playHeight = GameCanvas.playImage.getHeight();
		GameCanvas.playX = 64 - (GameCanvas.playWidth >> 1);
		GameCanvas.playY = 80 - (GameCanvas.playHeight >> 1);
		tick();
		if(Mid.showLogo)
		{
			GameCanvas.zedImage = ResourceLoader.loadImage("zed.png");
		}
		else
		{
			GameCanvas.zedImage = GameCanvas.playImage;
			GameCanvas.zedWidth = GameCanvas.zedImage.getWidth();
		}
		GameCanvas.zedHeight = GameCanvas.zedImage.getHeight();
		GameCanvas.zedX = 64 - (GameCanvas.zedWidth >> 1);
		GameCanvas.zedY = 80 - (GameCanvas.zedHeight >> 1);
		tick();
		GameCanvas.loading = false;
	}

	private static void releaseAssets()
	{
		GameCanvas.playImage = null;
		GameCanvas.zedImage = null;
		System.gc();
	}

	private void loadSplash()
	{
		if(GameCanvas.splash == null)
		{
			GameCanvas.splash = ResourceLoader.loadImage("splash.png");
		}
		tick();
	}

	private void loadMenu()
	{
		GameCanvas.loading = true;
		GameCanvas.loadMax = 15;
		GameCanvas.loadProgress = 0;
		tick();
		tick();
		tick();
		if(GameCanvas.menuSup == null)
		{
			GameCanvas.menuSup = ResourceLoader.loadImage("menusup.png");
		}
		tick();
		if(GameCanvas.bottomBarImage == null)
		{
			GameCanvas.bottomBarImage = ResourceLoader.loadImage("menuinf.png");
		}
		tick();
		tick();
		if(GameCanvas.bigFont == null)
		{
			GameCanvas.bigFont = BitmapFont.fromBytes(ResourceLoader.getInstance().loadBytes("bf.nfont"));
		}
		tick();
		GameCanvas.menuFont = GameCanvas.bigFont;
		tick();
		if(GameCanvas.menuOpRed == null)
		{
			GameCanvas.menuOpRed = ResourceLoader.loadImage("menuopred.png");
		}
		tick();
		if(GameCanvas.separatorImage == null)
		{
			GameCanvas.separatorImage = ResourceLoader.loadImage("menuop.png");
		}
		tick();
		if(GameCanvas.frameBuf == null)
		{
			GameCanvas.frameBuf = new int[128 * (GameCanvas.bigFont.lineHeight + 6)];
			for(int i = 0; i < GameCanvas.frameBuf.length; i++)
			{
				GameCanvas.frameBuf[i] = 0x80000000;
			}
		}
		loadRiders();
		tick();
		int i = GameCanvas.loadProgress;
		while(i < GameCanvas.loadMax)
		{
			tick();
			i++;
		}
		GameCanvas.loading = false;
	}

	private void clearAssets()
	{
		GameCanvas.speedFont = null;
		GameCanvas.gearFont = null;
		GameCanvas.smallFont = null;
		GameCanvas.ingameSup = null;
		GameCanvas.ingameInf = null;
		GameCanvas.ingameInf = null;
		GameCanvas.bestImage = null;
		GameCanvas.timeImage = null;
		GameCanvas.lapImage = null;
		GameCanvas.posImage = null;
		GameCanvas.velIcons = null;
		GameCanvas.lights = null;
		GameCanvas.icons = null;
		GameCanvas.finishTimes = null;
		GameCanvas.lapProgress = null;
		GameCanvas.cellState = null;
		GameCanvas.rankIndex = null;
		this.cirMesh = null;
		if(GameCanvas.bikeVariants != null)
		{
			for(int i = 0; i < GameCanvas.bikeVariants.length; i++)
			{
				GameCanvas.bikeVariants[i] = null;
			}
		}
		GameCanvas.bikeVariants = null;
		GameCanvas.currentBike = null;
		if(GameCanvas.bikeModels != null)
		{
			for(int i = 0; i < GameCanvas.bikeModels.length; i++)
			{
				GameCanvas.bikeModels[i] = null;
			}
		}
		GameCanvas.bikeModels = null;
		if(GameCanvas.cars != null)
		{
			for(int i = 0; i < GameCanvas.cars.length; i++)
			{
				GameCanvas.cars[i] = null;
			}
		}
		GameCanvas.cars = null;
		GameCanvas.camera = null;
		GameCanvas.placement = null;
		if(GameCanvas.cirImages != null)
		{
			for(int i = 0; i < GameCanvas.cirImages.length; i++)
			{
				GameCanvas.cirImages[i] = null;
			}
		}
		GameCanvas.cirImages = null;
		GameCanvas.arrowMenu = null;
		if(GameCanvas.riderImages != null)
		{
			for(int i = 0; i < GameCanvas.riderImages.length; i++)
			{
				GameCanvas.riderImages[i] = null;
			}
		}
		GameCanvas.riderImages = null;
		GameCanvas.selectionModel = null;
		GameCanvas.skyBox = null;
		GameCanvas.track = null;
		if(GameCanvas.bikeVariants != null)
		{
			for(int i = 0; i < GameCanvas.bikeVariants.length; i++)
			{
				GameCanvas.bikeVariants[i] = null;
			}
		}
		GameCanvas.bikeVariants = null;
		GameCanvas.wheelLights = null;
		GameCanvas.skyBox = null;
		GameCanvas.logoImage = null;
		GameCanvas.pImage = null;
		GameCanvas.npImage = null;
		GameCanvas.introModel = null;
		collectGarbage();
	}

	private static void collectGarbage()
	{
		try
		{
			System.gc();
			Thread.sleep(100L);
			System.gc();
		}
		catch(Exception exception)
		{
			;
		}
	}

	private void loadInGame()
	{
		GameCanvas.loading = true;
		GameCanvas.loadMax = 20;
		GameCanvas.loadProgress = 0;
		tick();
		tick();
		if(GameCanvas.bigFont == null)
		{
			GameCanvas.bigFont = BitmapFont.fromBytes(ResourceLoader.getInstance().loadBytes("bf.nfont"));
		}
		tick();
		if(GameCanvas.speedFont == null)
		{
			GameCanvas.speedFont = BitmapFont.fromBytes(ResourceLoader.getInstance().loadBytes("fspeed.nfont"));
		}
		tick();
		if(GameCanvas.gearFont == null)
		{
			GameCanvas.gearFont = BitmapFont.fromBytes(ResourceLoader.getInstance().loadBytes("fgear.nfont"));
		}
		tick();
		if(GameCanvas.smallFont == null)
		{
			GameCanvas.smallFont = BitmapFont.fromBytes(ResourceLoader.getInstance().loadBytes("fsmallnumeric.nfont"));
		}
		tick();
		if(GameCanvas.finishImage == null)
		{
			GameCanvas.finishImage = ResourceLoader.loadImage("finish.png");
		}
		if(GameCanvas.ingameSup == null)
		{
			GameCanvas.ingameSup = ResourceLoader.loadImage(new StringBuffer().append("ingamesup").append(GameCanvas.selectedCup).append(".png").toString());
		}
		tick();
		if(GameCanvas.ingameInf == null)
		{
			GameCanvas.ingameInf = ResourceLoader.loadImage(new StringBuffer().append("ingameinf").append(GameCanvas.selectedCup).append(".png").toString());
		}
		if(GameCanvas.bestImage == null)
		{
			GameCanvas.bestImage = ResourceLoader.loadImage("best.png");
		}
		if(GameCanvas.timeImage == null)
		{
			GameCanvas.timeImage = ResourceLoader.loadImage("time.png");
		}
		if(GameCanvas.lapImage == null)
		{
			GameCanvas.lapImage = ResourceLoader.loadImage("lap.png");
		}
		tick();
		if(GameCanvas.posImage == null)
		{
			GameCanvas.posImage = ResourceLoader.loadImage("pos.png");
		}
		tick();
		if(GameCanvas.velIcons == null)
		{
			GameCanvas.velIcons = new Sprite(ResourceLoader.getInstance().loadBytes("vel.ajo"));
		}
		tick();
		if(GameCanvas.lights == null)
		{
			GameCanvas.lights = new Sprite(ResourceLoader.getInstance().loadBytes("semaforo.ajo"));
		}
		tick();
		if(GameCanvas.icons == null)
		{
			GameCanvas.icons = new Sprite(ResourceLoader.getInstance().loadBytes("iconos.aej"), null, false, 3920);
		}
		tick();
		initTrack();
		tick();
		GameCanvas.loading = false;
	}

	private static void loadTrackPieces(Model[] models, TextureHolder[] textures, String prefix)
	{
		models[0] = null;
		models[1] = new Model(ResourceLoader.getInstance().loadBytes(withM3gExt(new StringBuffer().append(prefix).append("R3").toString())), textures);
		models[2] = new Model(ResourceLoader.getInstance().loadBytes(withM3gExt(new StringBuffer().append(prefix).append("C1").toString())), textures);
		models[3] = new Model(ResourceLoader.getInstance().loadBytes(withM3gExt(new StringBuffer().append(prefix).append("C12").toString())), textures);
		models[4] = new Model(ResourceLoader.getInstance().loadBytes(withM3gExt(new StringBuffer().append(prefix).append("C2").toString())), textures);
		models[5] = new Model(ResourceLoader.getInstance().loadBytes(withM3gExt(new StringBuffer().append(prefix).append("C22").toString())), textures);
		models[6] = new Model(ResourceLoader.getInstance().loadBytes(withM3gExt(new StringBuffer().append(prefix).append("R1").toString())), textures);
		models[7] = new Model(ResourceLoader.getInstance().loadBytes(withM3gExt(new StringBuffer().append(prefix).append("R12").toString())), textures);
		models[8] = new Model(ResourceLoader.getInstance().loadBytes(withM3gExt(new StringBuffer().append(prefix).append("R2").toString())), textures);
		models[9] = new Model(ResourceLoader.getInstance().loadBytes(withM3gExt(new StringBuffer().append(prefix).append("R22").toString())), textures);
		models[10] = new Model(ResourceLoader.getInstance().loadBytes(withM3gExt(new StringBuffer().append(prefix).append("R32").toString())), textures);
		for(int i = 1; i < 14; i++)
		{
			if(models[i] != null)
			{
				models[i].node.scale(30150, 30150, 30150);
			}
		}
	}

	private static void loadChampionship()
	{
		GameCanvas.logoImage = ResourceLoader.loadImage("champ.png");
		GameCanvas.pImage = ResourceLoader.loadImage(new StringBuffer().append("p").append(GameCanvas.selectedCup).append(".png").toString());
		GameCanvas.npImage = ResourceLoader.loadImage(new StringBuffer().append("np").append(GameCanvas.playerPlace <= 2 ? GameCanvas.playerPlace : 3).append(".png").toString());
		TextureHolder[] textures = { new TextureHolder(ResourceLoader.getInstance().loadBytes(withPngExt("copa"))) };
		byte[] data = ResourceLoader.getInstance().loadBytes(withM3gExt("copa"));
		GameCanvas.introModel = new Model(data, textures);
		GameCanvas.placement = new Placement(10, 30000, 512, 4096);
		GameCanvas.placement.setProjection(10, 30000, 256, 4096);
		Renderer.clearBackground = false;
		Renderer.setViewport(128, 160);
		Renderer.setBackground(null);
		Renderer.setFixedCamera(GameCanvas.placement);
	}

	private static void loadArrowMenu()
	{
		if(GameCanvas.arrowMenu == null)
		{
			GameCanvas.arrowMenu = new Sprite(ResourceLoader.getInstance().loadBytes("arrowMenu.ajo"));
		}
		if(GameCanvas.cirImages == null)
		{
			GameCanvas.cirImages = new Image[6];
			for(int i = 0; i < GameCanvas.cirImages.length; i++)
			{
				GameCanvas.cirImages[i] = ResourceLoader.loadImage(new StringBuffer().append("cir").append(i).append(".png").toString());
			}
		}
	}

	private void loadRiders()
	{
		loadArrowMenu();
		if(GameCanvas.riderImages == null)
		{
			GameCanvas.riderImages = new Image[6];
			for(int i = 0; i < GameCanvas.riderImages.length; i++)
			{
				GameCanvas.riderImages[i] = ResourceLoader.loadImage(new StringBuffer().append("rider").append(i).append(".png").toString());
			}
		}
		TextureHolder[] meshes = { new TextureHolder(ResourceLoader.getInstance().loadBytes(withPngExt("bike0"))) };
		TextureHolder[] meshes2 = { new TextureHolder(ResourceLoader.getInstance().loadBytes(withPngExt("bike1"))) };
		TextureHolder[] meshes3 = { new TextureHolder(ResourceLoader.getInstance().loadBytes(withPngExt("bike2"))) };
		byte[] bikeData = ResourceLoader.getInstance().loadBytes(withM3gExt("bike"));
		TextureHolder[] meshes4 = { new TextureHolder(ResourceLoader.getInstance().loadBytes(withPngExt("rider"))) };
		byte[] riderData = ResourceLoader.getInstance().loadBytes(withM3gExt("rider"));
		GameCanvas.selectionModel = new Model(riderData, meshes4);
		GameCanvas.bikeModels = new Model[3];
		GameCanvas.bikeModels[0] = new Model(bikeData, meshes);
		GameCanvas.bikeModels[1] = new Model(bikeData, meshes2);
		GameCanvas.bikeModels[2] = new Model(bikeData, meshes3);
		unitScale = GameCanvas.bikeModels[0].animLength / totalUnits;
		if(GameCanvas.bikeModels[0].animLength == -1)
		{
			GameCanvas.bikeModels[0].animLength = totalUnits;
			unitScale = 1;
		}
		slotOffsets = new int[SLOT_8];
		slotOffsets[SLOT_0] = unitScale * UNIT_0;
		slotOffsets[SLOT_1] = slotOffsets[SLOT_0] + unitScale * UNIT_1;
		slotOffsets[SLOT_2] = slotOffsets[SLOT_1] + unitScale * UNIT_2;
		slotOffsets[SLOT_3] = slotOffsets[SLOT_2] + unitScale * UNIT_3;
		slotOffsets[SLOT_4] = slotOffsets[SLOT_3] + unitScale * UNIT_4;
		slotOffsets[SLOT_5] = slotOffsets[SLOT_4] + unitScale * UNIT_5;
		slotOffsets[SLOT_6] = slotOffsets[SLOT_5] + unitScale * UNIT_6;
		slotOffsets[SLOT_7] = slotOffsets[SLOT_6] + unitScale * UNIT_7;
		GameCanvas.placement = new Placement(10, 30000, 512, 4096);
		GameCanvas.placement.setProjection(10, 30000, 256, 4096);
		Renderer.clearBackground = false;
		Renderer.setViewport(128, 160);
		Renderer.setFixedCamera(GameCanvas.placement);
		Renderer.setBackground(null);
	}

	private void loadBikes()
	{
		TextureHolder[] meshes = { new TextureHolder(ResourceLoader.getInstance().loadBytes(withPngExt("bike0"))) };
		TextureHolder[] meshes2 = { new TextureHolder(ResourceLoader.getInstance().loadBytes(withPngExt("bike1"))) };
		TextureHolder[] meshes3 = { new TextureHolder(ResourceLoader.getInstance().loadBytes(withPngExt("bike2"))) };
		tick();
		GameCanvas.bikeVariants = new Model[3];
		byte[] bikeData = ResourceLoader.getInstance().loadBytes(withM3gExt("bike"));
		tick();
		GameCanvas.currentBike = GameCanvas.selectedCup == 0 ? new Model(bikeData, meshes)
				: GameCanvas.selectedCup == 1 ? new Model(bikeData, meshes2) : new Model(bikeData, meshes3);
		GameCanvas.bikeVariants[0] = new Model(bikeData, meshes);
		GameCanvas.bikeVariants[1] = new Model(bikeData, meshes2);
		GameCanvas.bikeVariants[2] = new Model(bikeData, meshes3);
		tick();
	}

	private static void initRanking()
	{
		GameCanvas.points = new int[6];
		GameCanvas.placings = new int[6];
		for(int i = 0; i < 6; i++)
		{
			GameCanvas.points[i] = 0;
			GameCanvas.placings[i] = -1;
		}
	}

	private void initTrack()
	{
		GameCanvas.finishTimes = new int[6];
		GameCanvas.lapProgress = new int[6];
		GameCanvas.cellState = new short[6];
		GameCanvas.rankIndex = new int[6];
		GameCanvas.lastCheckpoint = -1;
		GameCanvas.lapBase = 0;
		for(int i = 0; i < GameCanvas.finishTimes.length; i++)
		{
			GameCanvas.finishTimes[i] = -1;
			GameCanvas.lapProgress[i] = 0;
			GameCanvas.cellState[i] = 0;
			GameCanvas.rankIndex[i] = -1;
			GameCanvas.prevPos[i] = 0;
			GameCanvas.bestPos[i] = 0;
			GameCanvas.curPos[i] = 0;
		}
		if(cirMesh == null)
		{
			byte[] textureData = ResourceLoader.getInstance().loadBytes(withPngExt("cir"));
			cirMesh = new TextureHolder[1];
			cirMesh[0] = new TextureHolder(textureData);
		}
		Model[] models;
		loadTrackPieces(models = new Model[22], cirMesh, "");
		byte[] data = ResourceLoader.getInstance().loadBytes(withPngExt("Skybox"));
		TextureHolder[] meshes = { new TextureHolder(data) };
		GameCanvas.skyBox = new Model(ResourceLoader.getInstance().loadBytes(withM3gExt("Skybox")), meshes);
		GameCanvas.track = new Track(models);
		tick();
		loadBikes();
		Renderer.clearBackground = false;
		Renderer.setViewport(128, 160 - GameCanvas.ingameInf.getHeight() - GameCanvas.ingameSup.getHeight());
		tick();
		GameCanvas.track.load(ResourceLoader.getInstance().loadBytes(new StringBuffer().append("c").append(GameCanvas.selectedLevel).append(".ci").toString()));
		createCars();
		GameCanvas.wheelLights = new Model(ResourceLoader.getInstance().loadBytes(withM3gExt("wl")), null);
		GameCanvas.tyreMarks = new Matrix[8];
		GameCanvas.skyBox.node.translate(0, -65, 0);
		GameCanvas.skyBox.node.scale(800, 800, 800);
		Renderer.setBackground(GameCanvas.skyBox);
		GameCanvas.loading = false;
	}

	private void resetRace()
	{
		GameCanvas.cars[0].reset();
		GameCanvas.cars[0].counter = 0;
		GameCanvas.cars[0].state = 0;
		short start = Track.path[0];
		int column = 0;
		int row = 4;
		GameCanvas.raceClock = 0;
		GameCanvas.track.locate(start, 0, 4);
		PlayerPool.stopPlayer(PlayerPool.getActiveIndex());
		int[] target =
		{ start, -1, 0, 4, Track.resultX, Track.resultY };
		GameCanvas.lookX = Track.resultX;
		GameCanvas.lookY = Track.resultY;
		GameCanvas.cars[0].setPosition(target[4], target[5]);
		column++;
		for(int i = 0; i < 5; i++)
		{
			short begin = Track.path[0];
			GameCanvas.track.locate(begin, column, row);
			int[] gridTarget =
			{ begin, 1, column, row, Track.resultX, Track.resultY };
			GameCanvas.lookX = Track.resultX;
			GameCanvas.lookY = Track.resultY;
			GameCanvas.cars[i + 1].target = gridTarget;
			GameCanvas.cars[i + 1].waypoint = 0;
			GameCanvas.cars[i + 1].setPosition(GameCanvas.lookX, GameCanvas.lookY);
			if(++column > 2)
			{
				column = 0;
				row += 2;
			}
		}
		GameCanvas.camera.mode = 0;
		GameCanvas.camera.target = GameCanvas.cars[0];
		GameCanvas.camera.reset();
		GameCanvas.camera.angle = 0;
		GameCanvas.camera.view = 7;
	}

	private void createCars()
	{
		GameCanvas.cars = new Racer[6];
		GameCanvas.cars[0] = new Racer(GameCanvas.currentBike, 0, null, 0);
		for(int i = 0; i < 5; i++)
		{
			GameCanvas.cars[i + 1] = new Racer(GameCanvas.bikeVariants[i % 3], 1, null, i + 1);
		}
		GameCanvas.camera = new Camera(GameCanvas.cars[0].body, 10, 15000, 512, 512);
		GameCanvas.camera.target = GameCanvas.cars[0];
		Renderer.setFixedCamera(GameCanvas.camera);
		resetRace();
		for(int i = 0; i < 6; i++)
		{
			GameCanvas.cars[i].transform.identity();
			GameCanvas.cars[i].transform.translate(GameCanvas.cars[i].x, GameCanvas.cars[i].y - 100, GameCanvas.cars[i].z);
		}
	}

	private static String withM3gExt(String name)
	{
		return new StringBuffer().append(name).append(".m3g").toString();
	}

	private static String withPngExt(String name)
	{
		return new StringBuffer().append(name).append(".png").toString();
	}

	private static void loadLanguage(int languageIndex)
	{
		Mid.language = languageIndex;
		Mid.saveSettings();
		GameCanvas.texts = readLines(new StringBuffer().append("lang").append(Mid.languageCodes[Mid.language]).append(".dat").toString());
		GameCanvas.highScoreTexts = readLines(new StringBuffer().append("highscores").append(Mid.languageCodes[Mid.language]).append(".dat").toString());
	}

	private static String replaceAll(String string, String pattern, String replace)
	{
		if(string.length() == 0)
		{
			return string;
		}
		int patternLength;
		if((patternLength = pattern.length()) == 0)
		{
			return string;
		}
		StringBuffer result = new StringBuffer();
		int index;
		for(; (index = string.indexOf(pattern)) != -1; string = string.substring(index + patternLength))
		{
			if(index != 0)
			{
				result.append(new StringBuffer().append(string.substring(0, index - patternLength + pattern.length())).append(replace).toString());
			}
			else
			{
				result.append(replace);
			}
		}
		result.append(string);
		return result.toString();
	}

	private static String[] readLines(String fileName)
	{
		try
		{
			byte[] data = ResourceLoader.getInstance().loadBytes(fileName);
			Vector vector = new Vector();
			ByteArrayInputStream in = new ByteArrayInputStream(data);
			ByteArrayOutputStream buffer = new ByteArrayOutputStream();
			int i;
			while((i = in.read()) != -1)
			{
				if(i != 10)
				{
					buffer.write(i);
				}
				if(i == 10)
				{
					vector.addElement(new String(buffer.toByteArray(), "UTF-8"));
					buffer.reset();
				}
			}
			if(buffer.size() > 0)
			{
				vector.addElement(new String(buffer.toByteArray(), "UTF-8"));
			}
			String[] strings = new String[vector.size()];
			for(int line = 0; line < vector.size(); line++)
			{
				strings[line] = (String) vector.elementAt(line);
				strings[line] = replaceAll(strings[line], "^", "\n");
				if(strings[line].endsWith("\r"))
				{
					strings[line] = strings[line].substring(0, strings[line].length() - 1);
				}
			}
			return strings;
		}
		catch(Exception exception)
		{
			return null;
		}
	}

	public final void showNotify()
	{
		Mid.pause();
		GameCanvas.input.reset();
	}

	public final void hideNotify()
	{
		Mid.pause();
		GameCanvas.input.reset();
	}

	private static void drawWorld(Graphics g, int mode)
	{
		g.setColor(11184810);
		g.fillRect(0, 0, 128, 160);
		g.setClip(0, 0, 128, 160);
		Renderer.bind(g);
		Renderer.setFarClip(2000);
		Renderer.setLighting(true);
		GameCanvas.track.render();
		for(int i = 0; i < mode + 1; i++)
		{
			if(GameCanvas.tyreMarks[i] != null)
			{
				GameCanvas.wheelLights.node.load(GameCanvas.tyreMarks[i]);
				GameCanvas.wheelLights.render();
			}
		}
		for(int i = 0; i < mode; i++)
		{
			GameCanvas.cars[i + 1].draw(g);
		}
		if(GameCanvas.camera.view != 1)
		{
			GameCanvas.cars[0].body.setVisible(true);
			GameCanvas.cars[0].draw(g);
		}
		else
		{
			GameCanvas.cars[0].body.setVisible(false);
		}
		Renderer.releaseTarget();
	}

	public static String formatTime(int ms)
	{
		int minutes = ms / 60000;
		int seconds = ms / 1000 % 60;
		int centiseconds = ms % 1000 / 10;
		return new StringBuffer().append(minutes < 10 ? "0" : "").append(minutes).append(":").append(seconds < 10 ? "0" : "").append(seconds).append(":")
				.append(centiseconds < 10 ? "0" : "").append(centiseconds).toString();
	}

	public static String formatTimeShort(int ms)
	{
		int minutes = ms / 60000;
		int seconds = ms / 1000 % 60;
		int centiseconds = ms % 1000 / 10;
		String string = "";
		if(minutes > 0)
		{
			string = new StringBuffer().append(minutes < 10 ? "0" : "").append(minutes).append("'").toString();
		}
		return new StringBuffer().append(string).append(seconds < 10 ? "0" : "").append(seconds).append(":").append(centiseconds < 10 ? "0" : "").append(centiseconds)
				.toString();
	}

	private void drawHud(Graphics g)
	{
		g.drawImage(GameCanvas.ingameSup, 0, 0, 20);
		g.drawImage(GameCanvas.timeImage, 0, 3, 20);
		if(GameCanvas.subState >= 4)
		{
			GameCanvas.smallFont.drawText(g, formatTime(GameCanvas.lastLapTime), 75, 6, 6);
		}
		else
		{
			GameCanvas.smallFont.drawText(g, formatTime(GameCanvas.raceClock - GameCanvas.lapBase), 75, 6, 6);
		}
		g.drawImage(GameCanvas.bestImage, 39, 16, 20);
		GameCanvas.smallFont.drawText(g, formatTime(GameCanvas.bestTimes[GameCanvas.selectedLevel]), 75, 20, 6);
		g.drawImage(GameCanvas.ingameInf, 0, 160, 36);
		g.drawImage(GameCanvas.lapImage, 0, 136, 20);
		int lap;
		int shownLap = (lap = lapCount(0) + 1) > 3 ? 3 : lap;
		GameCanvas.smallFont.drawText(g, new StringBuffer().append(shownLap).append("/3").toString().toCharArray(),
				0 + GameCanvas.lapImage.getWidth() + 5 + 0, 136 + (GameCanvas.lapImage.getHeight() >> 1) + 0, 6);
		g.drawImage(GameCanvas.posImage, 0, 146, 20);
		GameCanvas.smallFont.drawText(g, new StringBuffer().append(computePosition()).append("/6").toString().toCharArray(),
				0 + GameCanvas.posImage.getWidth() + 5 + 0, 146 + (GameCanvas.posImage.getHeight() >> 1) + 0, 6);
		String s = new StringBuffer().append("").append(GameCanvas.cars[0].speed * 300 / Racer.maxSpeeds[2]).toString();
		if(s.length() < 2)
		{
			s = new StringBuffer().append("00").append(s).toString();
		}
		else if(s.length() < 3)
		{
			s = new StringBuffer().append("0").append(s).toString();
		}
		GameCanvas.speedFont.drawText(g, s, 68, 137, 20);
		int gear = 0;
		int low = 0;
		int high = 0;
		int[] gearSpeeds = Racer.gearSpeeds;
		for(int i = 0; i < gearSpeeds.length; i++)
		{
			if(GameCanvas.cars[0].speed < gearSpeeds[i])
			{
				gear = i;
				low = i == 0 ? 0 : gearSpeeds[i - 1];
				high = gearSpeeds[i];
				break;
			}
		}
		if(GameCanvas.cars[0].speed >= gearSpeeds[gearSpeeds.length - 1])
		{
			gear = gearSpeeds.length - 1;
			low = gearSpeeds[gear - 1];
			high = gearSpeeds[gear];
		}
		int range = high - low;
		int offset = GameCanvas.cars[0].speed - low;
		int level;
		int barLevel = (level = range != 0 ? offset * 12 / range : 12) > 12 ? 12 : level;
		int shownGear = ++gear > 5 ? 5 : gear;
		try
		{
			GameCanvas.speedFont.drawText(g, GameCanvas.cars[0].speed == 0 ? "N" : new StringBuffer().append("").append(shownGear).toString(), 99, 137, 20);
		}
		catch(Exception exception)
		{
			;
		}
		GameCanvas.velIcons.drawFrame(g, barLevel, 128, 160, (byte) 0);
		if(barLevel > 8 && randomRange(0, 1) > 0)
		{
			GameCanvas.velIcons.drawFrame(g, 13, 128, 160, (byte) 0);
		}
	}

	private static int lapCount(int slot)
	{
		return GameCanvas.lapProgress[slot] / Track.pathLength();
	}

	private static boolean isLapComplete(int slot)
	{
		if(GameCanvas.lapProgress[slot] / Track.pathLength() > 0 && GameCanvas.lapProgress[slot] % Track.pathLength() == 0)
		{
			return true;
		}
		return false;
	}

	private static int computePosition()
	{
		int position = 6;
		for(int i = 1; i < GameCanvas.cars.length; i++)
		{
			if(GameCanvas.lapProgress[0] == GameCanvas.lapProgress[i])
			{
				short cellValue = Track.path[GameCanvas.cars[0].tile % Track.path.length];
				int lane = Track.isMirrored(GameCanvas.cars[0].tile) ? 0 : GameCanvas.track.laneCount(cellValue);
				if(GameCanvas.track.progressAlong(GameCanvas.cars[0].x, GameCanvas.cars[0].z, cellValue, lane) >= GameCanvas.track.progressAlong(GameCanvas.cars[i].x, GameCanvas.cars[i].z, cellValue, lane))
				{
					continue;
				}
			}
			else if(GameCanvas.lapProgress[0] < GameCanvas.lapProgress[i])
			{
				continue;
			}
			position--;
		}
		return position;
	}

	public final void paint(Graphics g)
	{
		if(!GameCanvas.running)
		{
			g.setColor(-16777216);
			g.fillRect(0, 0, 128, 160);
			return;
		}
		if(textPanel != null)
		{
			textPanel.paint(g);
			return;
		}
		if(GameCanvas.loading)
		{
			drawLoadingBar(g);
			return;
		}
		switch(GameCanvas.gameState)
		{
			case 0:
			{
				drawIntro(g);
				return;
			}
			case 1:
			{
				drawMenu(g);
				return;
			}
			case 2:
			{
				if(GameCanvas.subState == 0)
				{
					return;
				}
				drawWorld(g, 5);
				if(GameCanvas.passedIndex == GameCanvas.cars[0].tile)
				{
					int bannerFrame = GameCanvas.bannerFlag && GameCanvas.cars[0].speed > 1150 ? 4 : GameCanvas.bannerFlag && GameCanvas.cars[0].speed > 950 ? 3 : 0;
					GameCanvas.icons.drawFrame(g, bannerFrame, 64, GameCanvas.ingameSup.getHeight(), GameCanvas.bannerStyle);
				}
				else
				{
					GameCanvas.passedIndex = -1;
				}
				drawHud(g);
				if(GameCanvas.subState <= 2)
				{
					g.setClip(0, 0, 128, 160);
					g.setColor(0);
					g.fillRect(0, 0, 128, GameCanvas.ingameSup.getHeight());
					int frame = GameCanvas.lights.drawFrame(g, 0, GameCanvas.stateClock, 0, this.countdownOffset, (byte) 0, false);
					if(-1 == frame)
					{
						GameCanvas.camera.view = 0;
						for(int j = 0; j < GameCanvas.cars.length; j++)
						{
							GameCanvas.cars[j].state = 1;
							GameCanvas.cars[j].timer = 0L;
						}
						GameCanvas.subState = 3;
					}
					else if(GameCanvas.lightChoice != frame)
					{
						GameCanvas.lightChoice = frame;
					}
				}
				if(GameCanvas.subState != 4 && GameCanvas.subState != 5)
				{
					break;
				}
				g.drawImage(GameCanvas.finishImage, GameCanvas.bannerX, 160 - GameCanvas.finishImage.getHeight() >> 1, 20);
				break;
			}
			case 4:
			{
				if(GameCanvas.subState == 1)
				{
					g.drawImage(GameCanvas.splash, 0, 0, 20);
					GameCanvas.menuFont.drawTextBox(g, GameCanvas.texts[84].toCharArray(), 0, 128, 128, 30, 17);
					return;
				}
				break;
			}
			case 12:
			{
				g.setColor(11211316);
				g.fillRect(0, 0, 128, 160);
				g.setClip(0, 0, 128, 160);
				return;
			}
			default:
			{
				break;
			}
		}
	}

	private void drawIntro(Graphics g)
	{
		this.drawn = false;
		switch(GameCanvas.introStep)
		{
			case 1:
			{
				if(Mid.showLogo)
				{
					g.setColor(-6369778);
					g.fillRect(0, 0, 128, 160);
					g.drawImage(GameCanvas.zedImage, GameCanvas.zedX, GameCanvas.zedY, 20);
					break;
				}
				g.setColor(-26368);
				g.fillRect(0, 0, 128, 160);
				break;
			}
			case 2:
			{
				g.setColor(-16777216);
				if(Mid.showLogo)
				{
					drawSlantedBar(g, GameCanvas.zedX + GameCanvas.zedWidth - 9, GameCanvas.zedY + GameCanvas.zedHeight, 9);
				}
				g.drawLine(GameCanvas.zedX - (GameCanvas.zoomLevel >> 10), GameCanvas.zedY, GameCanvas.zedX + GameCanvas.zedWidth + (GameCanvas.zoomLevel >> 10), GameCanvas.zedY);
				g.drawLine(GameCanvas.zedX - (GameCanvas.zoomLevel >> 10), GameCanvas.zedY + GameCanvas.zedHeight,
						GameCanvas.zedX + GameCanvas.zedWidth + (GameCanvas.zoomLevel >> 10), GameCanvas.zedY + GameCanvas.zedHeight);
				g.drawLine(GameCanvas.zedX, GameCanvas.zedY - (GameCanvas.zoomLevel >> 10), GameCanvas.zedX,
						GameCanvas.zedY + GameCanvas.zedHeight + (GameCanvas.zoomLevel >> 10));
				g.drawLine(GameCanvas.zedX + GameCanvas.zedWidth, GameCanvas.zedY - (GameCanvas.zoomLevel >> 10), GameCanvas.zedX + GameCanvas.zedWidth,
						GameCanvas.zedY + GameCanvas.zedHeight + (GameCanvas.zoomLevel >> 10));
				break;
			}
			case 3:
			{
				g.setClip(0, 0, 128, 160);
				g.setColor(-16777216);
				switch(GameCanvas.zoomLevel)
				{
					case 0:
					{
						g.fillRect(0, GameCanvas.zedY + GameCanvas.zedHeight, GameCanvas.zedX, 160 - (GameCanvas.zedY + GameCanvas.zedHeight));
						break;
					}
					case 1:
					{
						g.fillRect(GameCanvas.zedX, 0, GameCanvas.zedWidth, GameCanvas.zedY);
						break;
					}
					case 2:
					{
						g.fillRect(GameCanvas.zedX + GameCanvas.zedWidth, GameCanvas.zedY + GameCanvas.zedHeight, 128 - (GameCanvas.zedX + GameCanvas.zedWidth),
								160 - (GameCanvas.zedY + GameCanvas.zedHeight));
						break;
					}
					case 3:
					{
						g.fillRect(GameCanvas.zedX + GameCanvas.zedWidth, 0, 128 - (GameCanvas.zedX + GameCanvas.zedWidth), GameCanvas.zedY);
						break;
					}
					case 4:
					{
						g.fillRect(0, GameCanvas.zedY, GameCanvas.zedX, GameCanvas.zedHeight);
						break;
					}
					case 5:
					{
						g.fillRect(GameCanvas.zedX, GameCanvas.zedY + GameCanvas.zedHeight, GameCanvas.zedWidth, 160 - (GameCanvas.zedY + GameCanvas.zedHeight));
						break;
					}
					case 6:
					{
						g.fillRect(0, 0, GameCanvas.zedWidth, GameCanvas.zedY);
						break;
					}
					case 7:
					{
						g.fillRect(GameCanvas.zedX + GameCanvas.zedWidth, GameCanvas.zedY, 128 - (GameCanvas.zedX + GameCanvas.zedWidth), GameCanvas.zedHeight);
						break;
					}
					default:
					{
						this.drawn = true;
						return;
					}
				}
				break;
			}
			case 4:
			{
				g.setColor(0);
				drawStripedBox(g, GameCanvas.zedX, GameCanvas.zedY, GameCanvas.zedImage.getWidth(), GameCanvas.zedHeight);
				break;
			}
			case 5:
			{
				g.setColor(0);
				g.drawImage(GameCanvas.playImage, GameCanvas.playX, GameCanvas.playY, 20);
				drawStripedBox(g, GameCanvas.playX, GameCanvas.playY, GameCanvas.playWidth, GameCanvas.playHeight);
				break;
			}
			case 6:
			{
				g.setColor(0);
				g.drawImage(GameCanvas.playImage, GameCanvas.playX, GameCanvas.playY, 20);
				break;
			}
			default:
			{
				break;
			}
		}
		this.drawn = true;
	}

	private static void drawSlantedBar(Graphics g, int x, int y, int height)
	{
		for(int i = 0; i < height; i++)
		{
			g.drawLine(x + i, y - i, x + height, y - i);
		}
	}

	private static void drawStripedBox(Graphics g, int x, int y, int sx, int sy)
	{
		int rows = sy >> 1;
		for(int i = 0; i < rows; i++)
		{
			g.drawLine(x, y + (i << 1), x + sx, y + (i << 1));
		}
		int columns = sx >> 1;
		for(int i = 0; i < columns; i++)
		{
			g.drawLine(x + (i << 1), y, x + (i << 1), y + sy);
		}
	}

	private static int shadeColor(int color, int amount)
	{
		int blue = (0xff & color) + amount;
		int green = ((0xff00 & color) >> 8) + amount;
		int red = ((0xff0000 & color) >> 16) + amount;
		int alpha = (~0xffffff & color) >> 24;
		if(blue > 255)
		{
			blue = 255;
		}
		if(blue < 0)
		{
			blue = 0;
		}
		if(green > 255)
		{
			green = 255;
		}
		if(green < 0)
		{
			green = 0;
		}
		if(red > 255)
		{
			red = 255;
		}
		if(red < 0)
		{
			red = 0;
		}
		return (0xff & alpha) << 24 | (0xff & red) << 16 | (0xff & green) << 8 | 0xff & blue;
	}

	private static void drawStripes(Graphics g)
	{
		g.setClip(0, 0, 128, 160);
		int y = 0;
		int row = 0;
		int color = 16777215;
		for(; row < 50; row++)
		{
			g.setColor(color);
			g.fillRect(0, y, 128, 3);
			color = shadeColor(color, -5);
			y += 3;
		}
		while(y < 160)
		{
			g.fillRect(0, y, 128, 3);
			y += 3;
		}
	}

	private void drawMenu(Graphics g)
	{
		drawBackground(g);
		if(GameCanvas.menuId == 3)
		{
			GameCanvas.bigFont.drawText(g, Mid.languageTitles[Mid.language], 64, 3, 17);
		}
		else
		{
			GameCanvas.bigFont.drawText(g, GameCanvas.texts[GameCanvas.menuId], 64, 3, 17);
		}
		int i = this.menuTop;
		for(int j = this.firstItem; j <= this.lastItem; j++)
		{
			g.fillRect(0, i, 128, 1);
			Image image;
			if(j == this.selectedItem)
			{
				GameCanvas.bigFont.setStyle(0);
				g.drawRGB(GameCanvas.frameBuf, 0, 128, 0, i, 128, GameCanvas.bigFont.lineHeight + 6, true);
				image = GameCanvas.menuOpRed;
			}
			else
			{
				GameCanvas.bigFont.setStyle(1);
				if(j - 1 == this.selectedItem)
				{
					image = GameCanvas.menuOpRed;
				}
				else
				{
					image = GameCanvas.separatorImage;
				}
			}
			g.drawImage(image, 0, i, 6);
			if(GameCanvas.menuId == 3)
			{
				GameCanvas.bigFont.drawText(g, Mid.languageNames[j], 10, i + 3, 20);
			}
			else
			{
				GameCanvas.bigFont.drawText(g, GameCanvas.texts[this.menuItems[j]], 10, i + 3, 20);
			}
			g.setClip(0, 0, 128, 160);
			g.setColor(0);
			i += GameCanvas.bigFont.lineHeight + 6;
		}
		Image image;
		if(this.lastItem == this.selectedItem)
		{
			image = GameCanvas.menuOpRed;
		}
		else
		{
			image = GameCanvas.separatorImage;
		}
		g.drawImage(image, 0, i, 6);
		GameCanvas.bigFont.setStyle(0);
		drawFlags(g, menuHint);
		g.setClip(0, 0, 128, 160);
	}

	public static void drawBackground(Graphics g)
	{
		g.setClip(0, 0, 128, 160);
		drawStripes(g);
		g.drawImage(GameCanvas.menuSup, 0, 0, 20);
		g.drawImage(GameCanvas.bottomBarImage, 0, 160, 36);
	}

	public static void drawFlags(Graphics g, int newHint)
	{
		if(GameCanvas.texts == null)
		{
			return;
		}
		if((newHint & 0x1) == 1)
		{
			GameCanvas.bigFont.drawText(g, GameCanvas.texts[33], 9, 157 + GameCanvas.bigFont.baseline, 36);
		}
		if((newHint & 0x2) == 2)
		{
			GameCanvas.bigFont.drawText(g, GameCanvas.texts[34], 119, 157 + GameCanvas.bigFont.baseline, 40);
		}
		if((newHint & 0x4) == 4)
		{
			GameCanvas.bigFont.drawText(g, GameCanvas.texts[35], 119, 157 + GameCanvas.bigFont.baseline, 40);
		}
		if((newHint & 0x8) == 8)
		{
			GameCanvas.bigFont.drawText(g, GameCanvas.texts[36], 119, 157 + GameCanvas.bigFont.baseline, 40);
		}
	}

	private static void drawLoadingBar(Graphics g)
	{
		drawStripes(g);
		g.setColor(-1);
		g.fillRect(34, 154, 60, 4);
		g.setColor(-16777216);
		g.fillRect(35, 155, 58, 2);
		g.setColor(-5592406);
		g.setClip(35, 155, 58, 2);
		g.fillRect(35, 155, GameCanvas.loadProgress * 58 / GameCanvas.loadMax, 2);
	}

	private void updateRace()
	{
		switch(GameCanvas.gameState)
		{
			case 2:
			{
				if(GameCanvas.subState == 0)
				{
					return;
				}
				for(int i = 0; i < GameCanvas.cars.length; i++)
				{
					GameCanvas.prevPos[i] = GameCanvas.curPos[i];
					if(GameCanvas.prevPos[i] > GameCanvas.bestPos[i])
					{
						GameCanvas.bestPos[i] = GameCanvas.prevPos[i];
					}
					GameCanvas.curPos[i] = GameCanvas.cars[i].tile;
					if(GameCanvas.prevPos != GameCanvas.curPos)
					{
						int step;
						if((step = GameCanvas.curPos[i] - GameCanvas.prevPos[i]) > 4)
						{
							step = -1;
						}
						if(step < -4)
						{
							step = 1;
						}
						GameCanvas.lapProgress[i] += step;
						if(lapCount(i) >= 3 && GameCanvas.finishTimes[i] == -1 && i == 0)
						{
							GameCanvas.lastLapTime = GameCanvas.raceClock - GameCanvas.lapBase;
						}
						if(i == 0 && isLapComplete(i) && GameCanvas.lastCheckpoint != GameCanvas.lapProgress[i])
						{
							updateBestTime(GameCanvas.raceClock - GameCanvas.lapBase);
							GameCanvas.lapBase = GameCanvas.raceClock;
							GameCanvas.lastCheckpoint = GameCanvas.lapProgress[i];
						}
						if(lapCount(i) >= 3 && GameCanvas.finishTimes[i] == -1)
						{
							GameCanvas.finishTimes[i] = GameCanvas.raceClock;
						}
					}
				}
				computePosition();
				break;
			}
			default:
			{
				break;
			}
		}
	}

	private static boolean contains(int[] array, int value)
	{
		for(int i = 0; i < array.length; i++)
		{
			if(array[i] == value)
			{
				return true;
			}
		}
		return false;
	}

	private static void fillFirstFree(int[] array, int value)
	{
		for(int i = 0; i < array.length; i++)
		{
			if(array[i] == -1)
			{
				array[i] = value;
				return;
			}
		}
	}

	private void finishChampionship()
	{
		loadChampionship();
		if(GameCanvas.playerPlace <= 2)
		{
			TextPanel.listOffset = 64;
			TextPanel.show(0, 10, null, GameCanvas.texts[93].toCharArray(), GameCanvas.menuFont, this, 1);
			if(GameCanvas.playerPlace == 0)
			{
				TextPanel.show(0, 12, null, GameCanvas.texts[95].toCharArray(), GameCanvas.menuFont, this, 1);
			}
			TextPanel.show(0, 11, replaceAll(GameCanvas.texts[85 + GameCanvas.playerPlace], "$1", GameCanvas.texts[78 + selectedChampionship]).toCharArray(),
					GameCanvas.texts[94].toCharArray(), GameCanvas.menuFont, this, 1);
		}
		else
		{
			TextPanel.show(0, 11, GameCanvas.texts[97].toCharArray(), GameCanvas.texts[94].toCharArray(), GameCanvas.menuFont, this, 1);
		}
		this.stackDepth = -1;
		if(Mid.onlineEnabled)
		{
			HttpRequest.logSession(GameCanvas.elapsedTime, 0, 1, 0);
			if(TextPanel.show(1, 1, GameCanvas.highScoreTexts[0].toCharArray(), GameCanvas.texts[13].toCharArray(), GameCanvas.menuFont, this, 3) == 1 && this.checkOnline()
					&& this.sendRequest((byte) 1))
			{
				TextPanel.show(0, 6, null, GameCanvas.texts[13].toCharArray(), GameCanvas.menuFont, this, 1);
			}
		}
		clearAssets();
		loadMenu();
		Mid.deleteRecord(GameCanvas.saveFileName);
		setScreen((byte) 0, (byte) 1);
		GameCanvas.gameState = 1;
		GameCanvas.subState = 0;
	}

	private void updateGame()
	{
		GameCanvas.totalTime += 40L;
		GameCanvas.stateClock += 40;
		GameCanvas.elapsedTime += 40L;
		this.processKeys();
		switch(GameCanvas.gameState)
		{
			case 0:
			{
				this.updateIntro();
				return;
			}
			case 1:
			{
				return;
			}
			case 2:
			{
				switch(GameCanvas.subState)
				{
					case 0:
					{
						this.loadInGame();
						GameCanvas.subState = 1;
						this.advanceAll(40L);
						GameCanvas.stateClock = 0;
						this.countdownOffset = -50;
						return;
					}
					case 1:
					case 2:
					case 3:
					case 4:
					case 5:
					{
						updatePhysics();
						this.advanceAll(40L);
						if(4 == GameCanvas.subState && GameCanvas.stateClock > 200)
						{
							GameCanvas.bannerX -= 6;
							if(GameCanvas.bannerX < 0)
							{
								GameCanvas.bannerX = 0;
							}
						}
						if(5 == GameCanvas.subState && GameCanvas.stateClock > 200)
						{
							GameCanvas.bannerX -= 6;
						}
						// after a crash, put the player back on the path facing along it
						if(GameCanvas.cars[0].state == 5 && GameCanvas.stateClock > 2000)
						{
							GameCanvas.cars[0].state = 1;
							GameCanvas.cars[0].speed = 0;
							GameCanvas.cars[0].crashed = false;
							short cell = Track.path[GameCanvas.cars[0].tile];
							if(Track.isMirrored(GameCanvas.cars[0].tile))
							{
								GameCanvas.track.locate(cell, 1, GameCanvas.track.laneCount(cell));
							}
							else
							{
								GameCanvas.track.locate(cell, 1, 0);
							}
							int currentDx = Track.resultX;
							int currentDy = Track.resultY;
							if(Track.isMirrored(GameCanvas.cars[0].tile))
							{
								GameCanvas.track.locate(cell, 1, GameCanvas.track.laneCount(cell) - 1);
							}
							else
							{
								GameCanvas.track.locate(cell, 1, 2);
							}
							int futureDx = Track.resultX;
							int futureDy = Track.resultY;
							int heading = 6432 - angleOf(futureDy - currentDy, futureDx - currentDx) + 1608;
							heading += heading < 0 ? 6432 : 0;
							heading %= 6432;
							GameCanvas.cars[0].setPosition(currentDx, currentDy);
							GameCanvas.cars[0].setHeading(heading);
						}
						break;
					}
					default:
					{
						break;
					}
				}
				return;
			}
			case 3:
			{
				switch(GameCanvas.subState)
				{
					case 0:
					{
						int latest = -1;
						saveBestTimes();
						for(int i = 0; i < 6; i++)
						{
							if(GameCanvas.finishTimes[i] > latest)
							{
								latest = GameCanvas.finishTimes[i];
							}
						}
						for(int i = 0; i < 6; i++)
						{
							if(GameCanvas.finishTimes[i] == -1)
							{
								GameCanvas.finishTimes[i] = latest + (Track.pathLength() * 3 - GameCanvas.lapProgress[i]) * 5000 + i * 50;
							}
						}
						for(int i = 0; i < GameCanvas.cars.length; i++)
						{
							for(int j = i + 1; j < GameCanvas.cars.length; j++)
							{
								if(GameCanvas.finishTimes[i] == GameCanvas.finishTimes[j])
								{
									GameCanvas.finishTimes[j] += 2;
								}
							}
						}
						int[] sortedTimes = new int[GameCanvas.finishTimes.length];
						for(int i = 0; i < GameCanvas.finishTimes.length; i++)
						{
							sortedTimes[i] = GameCanvas.finishTimes[i];
						}
						for(int i = 0; i < GameCanvas.cars.length; i++)
						{
							for(int j = i; j < GameCanvas.cars.length; j++)
							{
								if(sortedTimes[i] > sortedTimes[j])
								{
									int swap = sortedTimes[i];
									sortedTimes[i] = sortedTimes[j];
									sortedTimes[j] = swap;
								}
							}
						}
						for(int i = 0; i < GameCanvas.cars.length; i++)
						{
							if(-1 == GameCanvas.rankIndex[i])
							{
								GameCanvas.rankIndex[i] = indexOfValue(sortedTimes, GameCanvas.finishTimes[i]);
							}
						}
						TextPanel.show(0, 7, null, GameCanvas.texts[88].toCharArray(), GameCanvas.menuFont, this, 1);
						GameCanvas.subState = 1;
						return;
					}
					case 1:
					{
						for(int i = 0; i < GameCanvas.placings.length; i++)
						{
							GameCanvas.points[i] += GameCanvas.pointsTable[GameCanvas.rankIndex[i]];
						}
						int[] ranking = new int[] { -1, -1, -1, -1, -1, -1 };
						int best = 0;
						for(int place = 0; place < GameCanvas.cars.length; place++)
						{
							int currentBest = -1;
							for(int candidate = 0; candidate < GameCanvas.cars.length; candidate++)
							{
								if(!contains(ranking, candidate) && GameCanvas.points[candidate] > currentBest)
								{
									best = candidate;
									currentBest = GameCanvas.points[candidate];
								}
							}
							fillFirstFree(ranking, best);
							GameCanvas.placings[place] = best;
						}
						for(int i = 0; i < GameCanvas.cars.length; i++)
						{
							if(GameCanvas.placings[i] == 0)
							{
								GameCanvas.playerPlace = i;
							}
						}
						TextPanel.show(0, 8, null, GameCanvas.texts[89].toCharArray(), GameCanvas.menuFont, this, 1);
						TextPanel.show(0, 9, null, GameCanvas.texts[90].toCharArray(), GameCanvas.menuFont, this, 1);
						GameCanvas.selectedLevel++;
						if(GameCanvas.selectedLevel >= 6)
						{
							finishChampionship();
							return;
						}
						saveRanking();
						startRace();
						return;
					}
					default:
					{
						return;
					}
				}
			}
			case 4:
			{
				if(GameCanvas.subState == 0)
				{
					this.loadSplash();
					GameCanvas.subState = 1;
				}
				else if(GameCanvas.stateClock > 5000)
				{
					setScreen((byte) 0, (byte) 1);
					GameCanvas.gameState = 1;
					GameCanvas.subState = 0;
				}
				return;
			}
			default:
			{
				return;
			}
		}
	}

	private static int indexOfValue(int[] array, int value)
	{
		for(int i = 0; i < GameCanvas.cars.length; i++)
		{
			if(array[i] == value)
			{
				return i;
			}
		}
		return -1;
	}

	private void updateCountdown()
	{
		switch(GameCanvas.subState)
		{
			case 1:
			{
				if(this.countdownOffset != 0)
				{
					this.countdownOffset += 3;
					if(this.countdownOffset > 0)
					{
						this.countdownOffset = 0;
					}
				}
				if(GameCanvas.camera.delay <= 0)
				{
					GameCanvas.subState = 2;
					GameCanvas.camera.view = 0;
				}
				return;
			}
			case 2:
			{
				return;
			}
			case 3:
			{
				if(lapCount(0) >= 3)
				{
					GameCanvas.subState = 4;
					short cell = Track.path[GameCanvas.cars[0].tile];
					int lane = GameCanvas.track.laneCount(cell);
					GameCanvas.track.locate(cell, 1, lane);
					int leftX = Track.resultX;
					int leftY = Track.resultY;
					long leftDistance = distanceSquared(GameCanvas.cars[0].x, GameCanvas.cars[0].z, leftX, leftY);
					GameCanvas.track.locate(cell, 1, 0);
					int rightX = Track.resultX;
					int rightY = Track.resultY;
					long rightDistance = distanceSquared(GameCanvas.cars[0].x, GameCanvas.cars[0].z, rightX, rightY);
					int[] ends = new int[6];
					if(leftDistance > rightDistance)
					{
						ends[0] = cell;
						ends[1] = 1;
						ends[2] = 1;
						ends[3] = lane;
						ends[4] = leftX;
						ends[5] = leftY;
					}
					else
					{
						ends[0] = cell;
						ends[1] = -1;
						ends[2] = 1;
						ends[3] = 0;
						ends[4] = rightX;
						ends[5] = rightY;
					}
					GameCanvas.cars[0].target = ends;
					GameCanvas.camera.mode = 1;
					Camera.spin = 0;
					GameCanvas.bannerX = 128;
					GameCanvas.cars[0].speed = 750;
					GameCanvas.stateClock = 0;
				}
				return;
			}
			case 4:
			{
				if(GameCanvas.stateClock > 6000)
				{
					GameCanvas.subState = 5;
					GameCanvas.stateClock = 0;
					GameCanvas.camera.mode = 0;
					GameCanvas.camera.view = 11;
				}
				return;
			}
			case 5:
			{
				if(GameCanvas.stateClock > 10000)
				{
					GameCanvas.gameState = 3;
					GameCanvas.subState = 0;
				}
				return;
			}
			default:
			{
				return;
			}
		}
	}

	private void advanceAll(long elapsed)
	{
		for(int i = 0; i < GameCanvas.cars.length; i++)
		{
			GameCanvas.cars[i].update(elapsed);
		}
		GameCanvas.cars[0].body.advance(elapsed << 10);
		GameCanvas.camera.update(elapsed);
		if(GameCanvas.subState == 3 || GameCanvas.subState == 4 || GameCanvas.subState == 5)
		{
			GameCanvas.raceClock += 40;
		}
		this.updateCountdown();
	}

	private static void advanceStep(int steps)
	{
		GameCanvas.lastTickTime = GameCanvas.totalTime;
		GameCanvas.introStep += steps;
	}

	private void updateIntro()
	{
		switch(GameCanvas.introStep)
		{
			case 0:
			{
				loadAssets();
				advanceStep(1);
				return;
			}
			case 1:
			{
				if(this.drawn && GameCanvas.totalTime - GameCanvas.lastTickTime > 1000L)
				{
					if(Mid.showLogo)
					{
						advanceStep(1);
						return;
					}
					advanceStep(2);
					return;
				}
				break;
			}
			case 2:
			{
				GameCanvas.zoomLevel += 1310;
				if(GameCanvas.zoomLevel >> 10 > GameCanvas.zedX && GameCanvas.zoomLevel >> 10 > GameCanvas.zedY)
				{
					advanceStep(1);
					GameCanvas.zoomLevel = 0;
					return;
				}
				break;
			}
			case 3:
			{
				if(this.drawn && GameCanvas.totalTime - GameCanvas.lastTickTime > 100L && GameCanvas.zoomLevel < 8)
				{
					GameCanvas.zoomLevel++;
					GameCanvas.lastTickTime = GameCanvas.totalTime;
				}
				if(Mid.showLogo)
				{
					if(GameCanvas.zoomLevel >= 8 && GameCanvas.totalTime - GameCanvas.lastTickTime > 1000L)
					{
						advanceStep(1);
						return;
					}
					break;
				}
				if(GameCanvas.zoomLevel >= 8)
				{
					advanceStep(3);
					return;
				}
				break;
			}
			case 4:
			{
				if(this.drawn && GameCanvas.totalTime - GameCanvas.lastTickTime > 100L)
				{
					advanceStep(1);
					return;
				}
				break;
			}
			case 5:
			{
				if(this.drawn && GameCanvas.totalTime - GameCanvas.lastTickTime > 100L)
				{
					advanceStep(1);
					return;
				}
				break;
			}
			case 6:
			{
				if(this.drawn && GameCanvas.totalTime - GameCanvas.lastTickTime > 1000L)
				{
					advanceStep(1);
					return;
				}
				break;
			}
			case 7:
			{
				releaseAssets();
				loadBestTimes();
				loadMenu();
				GameCanvas.gameState = 1;
				if(Mid.language != -1)
				{
					loadLanguage(Mid.language);
					GameCanvas.subState = 0;
					GameCanvas.gameState = 4;
					GameCanvas.stateClock = 0;
					return;
				}
				Mid.language = 0;
				loadLanguage(Mid.language);
				setScreen((byte) 3, (byte) 1);
				break;
			}
			default:
			{
				break;
			}
		}
	}

	public final void setScreen(byte newIndex, byte newHint)
	{
		if((newHint & 0x4) == 4)
		{
			pushScreen();
		}
		else
		{
			this.stackDepth = -1;
		}
		this.selectedItem = 0;
		this.firstItem = 0;
		GameCanvas.menuId = newIndex;
		this.menuItems = GameCanvas.menuPages[newIndex];
		GameCanvas.menuHint = newHint;
		layoutMenu();
	}

	private void restoreScreenState()
	{
		this.firstItem = this.stackPos[this.stackDepth] >> 4;
		this.selectedItem = this.stackPos[this.stackDepth] & 0xf;
		GameCanvas.menuId = this.stackMenu[this.stackDepth];
		this.menuItems = GameCanvas.menuPages[this.stackMenu[this.stackDepth]];
		GameCanvas.menuHint = this.stackFlags[this.stackDepth];
		layoutMenu();
		this.stackDepth--;
	}

	private void layoutMenu()
	{
		visibleCount = 124 / (GameCanvas.bigFont.lineHeight + 6);
		if(visibleCount > this.menuItems.length)
		{
			visibleCount = this.menuItems.length;
		}
		this.menuTop = 18 + (124 - visibleCount * (GameCanvas.bigFont.lineHeight + 6) >> 1);
		computeVisibleRange();
	}

	private void pushScreen()
	{
		this.stackDepth++;
		this.stackMenu[this.stackDepth] = GameCanvas.menuId;
		this.stackFlags[this.stackDepth] = GameCanvas.menuHint;
		this.stackPos[this.stackDepth] = (byte) (this.firstItem << 4);
		this.stackPos[this.stackDepth] = (byte) (this.stackPos[this.stackDepth] | this.selectedItem & 0xf);
	}

	private void computeVisibleRange()
	{
		this.lastItem = (this.firstItem + visibleCount - 1 < this.menuItems.length ? this.firstItem + visibleCount : this.menuItems.length) - 1;
	}

	public final void keyPressed(int keyCode)
	{
		input.press(keyCode);
	}

	public final void keyReleased(int keyCode)
	{
		input.release(keyCode);
	}

	private void processKeys()
	{
		if(input == null)
		{
			return;
		}
		while(input.hasEvents)
		{
			char key = input.nextKey();
			switch(input.eventType)
			{
				case 0:
				{
					handleKeyAction(true, key);
					checkCheatCode(key);
					handleChar(key);
					break;
				}
				case 1:
				{
					handleKeyAction(false, key);
					break;
				}
				default:
				{
					continue;
				}
			}
			input.eventType = -100;
		}
	}

	private void handleChar(char key)
	{
		switch(GameCanvas.gameState)
		{
			case 0:
			{
				return;
			}
			case 1:
			{
				handleMenuKey(key);
				return;
			}
			case 2:
			{
				handleCarKey(key);
				break;
			}
			case 4:
			{
				setScreen((byte) 0, (byte) 1);
				GameCanvas.gameState = 1;
				GameCanvas.subState = 0;
				return;
			}
			default:
			{
				break;
			}
		}
	}

	public static boolean isRoadTile(int tileIndex)
	{
		if(tileIndex >= Track.path.length)
		{
			return false;
		}
		byte kind;
		if((kind = Track.decode(GameCanvas.track.cells[Track.cellIndex(tileIndex)])) != 2 && kind != 3 && kind != 4 && kind != 5)
		{
			return false;
		}
		return true;
	}

	public static boolean isGrassTile(int tileIndex)
	{
		byte kind;
		if((kind = Track.decode(GameCanvas.track.cells[Track.cellIndex(tileIndex)])) != 4 && kind != 5)
		{
			return false;
		}
		return true;
	}

	public static boolean isWaterTile(int tileIndex)
	{
		byte kind;
		if((kind = Track.decode(GameCanvas.track.cells[Track.cellIndex(tileIndex)])) == 5)
		{
			return true;
		}
		return false;
	}

	public static void clampWheelAngle()
	{
		if(GameCanvas.cars[0].heading <= -6432)
		{
			GameCanvas.cars[0].heading += 6432;
		}
		else if(GameCanvas.cars[0].heading > 3216)
		{
			GameCanvas.cars[0].heading -= 6432;
		}
	}

	private static void updatePhysics()
	{
		if(GameCanvas.cars[0].state == 5 || GameCanvas.subState <= 2 || GameCanvas.subState >= 4)
		{
			return;
		}
		int tileIndex = GameCanvas.track.tileAt(GameCanvas.cars[0].x, GameCanvas.cars[0].z);
		int tileKind = Track.decode(tileIndex);
		if((GameCanvas.keysHeld & 0x2) == 2)
		{
			if(isRoadTile(tileKind))
			{
				{
					if(GameCanvas.cars[0].lean < 4608)
					{
						GameCanvas.cars[0].lean += 16;
					}
					if(!GameCanvas.track.isInsideCurve(GameCanvas.cars[0].tile, GameCanvas.cars[0].x, GameCanvas.cars[0].z, 3100))
					{
						GameCanvas.cars[0].heading -= 102;
					}
				}
			}
			else
			{
				if(GameCanvas.cars[0].lean < 4352)
				{
					GameCanvas.cars[0].lean += 32;
				}
				GameCanvas.cars[0].heading -= 18;
			}
		}
		else if((GameCanvas.keysHeld & 0x8) == 8)
		{
			if(isRoadTile(tileKind))
			{
				{
					if(GameCanvas.cars[0].lean > 3584)
					{
						GameCanvas.cars[0].lean -= 16;
					}
					if(!GameCanvas.track.isInsideCurve(GameCanvas.cars[0].tile, GameCanvas.cars[0].x, GameCanvas.cars[0].z, 3100))
					{
						GameCanvas.cars[0].heading += 102;
					}
				}
			}
			else
			{
				if(GameCanvas.cars[0].lean > 3840)
				{
					GameCanvas.cars[0].lean -= 32;
				}
				GameCanvas.cars[0].heading += 18;
			}
		}
		else
		{
			GameCanvas.cars[0].grip = true;
			if(!isRoadTile(tileKind))
			{
				GameCanvas.track.pullBack(GameCanvas.cars[0].x, GameCanvas.cars[0].z, 20, GameCanvas.cars[0].tile);
			}
		}
		if(!isRoadTile(tileKind))
		{
			GameCanvas.cars[0].grip = false;
		}
		clampWheelAngle();
	}

	private static void handleKeyAction(boolean isPress, char key)
	{
		switch(key)
		{
			case '\u0003':
			case '4':
			{
				GameCanvas.keysHeld = (byte) (isPress ? GameCanvas.keysHeld | 0x8 : GameCanvas.keysHeld & 0xf7);
				break;
			}
			case '\u0004':
			case '6':
			{
				GameCanvas.keysHeld = (byte) (isPress ? GameCanvas.keysHeld | 0x2 : GameCanvas.keysHeld & 0xfd);
				break;
			}
			case '\u0005':
			case '2':
			{
				GameCanvas.keysHeld = (byte) (isPress ? GameCanvas.keysHeld | 0x1 : GameCanvas.keysHeld & 0xfe);
				break;
			}
			case '\u0006':
			case '8':
			{
				GameCanvas.keysHeld = (byte) (isPress ? GameCanvas.keysHeld | 0x4 : GameCanvas.keysHeld & 0xfb);
				break;
			}
			default:
			{
				break;
			}
		}
	}

	private void handleMenuKey(char key)
	{
		switch(key)
		{
			case '\0':
			case '\u0002':
			case '5':
			{
				this.handleMenuAction(this.menuItems[this.selectedItem]);
				break;
			}
			case '\u0001':
			{
				switch(GameCanvas.gameState)
				{
					case 1:
					{
						if(this.stackDepth >= 0)
						{
							this.restoreScreenState();
						}
						break;
					}
					default:
					{
						break;
					}
				}
				break;
			}
			case '\u0003':
			case '4':
			{
				break;
			}
			case '\u0004':
			case '6':
			{
				break;
			}
			case '\u0005':
			case '2':
			{
				this.selectedItem = this.selectedItem - 1 >= 0 ? this.selectedItem - 1 : 0;
				if(this.selectedItem <= this.firstItem)
				{
					this.firstItem = this.firstItem - 1 >= 0 ? this.firstItem - 1 : 0;
					computeVisibleRange();
				}
				break;
			}
			case '\u0006':
			case '8':
			{
				this.selectedItem = this.selectedItem + 1 < this.menuItems.length ? this.selectedItem + 1 : this.menuItems.length - 1;
				if(this.selectedItem >= this.lastItem && this.menuItems.length > this.lastItem + 1)
				{
					this.firstItem = this.firstItem + 1 < this.menuItems.length - visibleCount ? this.firstItem + 1
							: this.menuItems.length - visibleCount;
					computeVisibleRange();
				}
				break;
			}
			default:
			{
				break;
			}
		}
	}

	private static void saveRanking()
	{
		try
		{
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			DataOutputStream dos = new DataOutputStream(bos);
			dos.writeShort(GameCanvas.selectedLevel);
			dos.writeShort(GameCanvas.selectedCup);
			dos.writeShort(GameCanvas.selectedChampionship);
			for(int i = 0; i < GameCanvas.points.length; i++)
			{
				dos.writeInt(GameCanvas.points[i]);
				dos.writeInt(GameCanvas.placings[i]);
			}
			Mid.saveRecord(GameCanvas.saveFileName, bos);
			dos.close();
			bos.close();
		}
		catch(Exception exception)
		{
			exception.printStackTrace();
		}
	}

	private static void saveBestTimes()
	{
		try
		{
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			DataOutputStream dos = new DataOutputStream(bos);
			for(int i = 0; i < 6; i++)
			{
				dos.writeInt(GameCanvas.bestTimes[i]);
			}
			Mid.saveRecord(GameCanvas.bestTimesFileName, bos);
			dos.close();
			bos.close();
		}
		catch(Exception exception)
		{
			exception.printStackTrace();
		}
	}

	private static void updateBestTime(int time)
	{
		if(GameCanvas.bestTimes[GameCanvas.selectedLevel] > time)
		{
			GameCanvas.bestTimes[GameCanvas.selectedLevel] = time;
		}
	}

	private static void loadBestTimes()
	{
		DataInputStream dis = Mid.loadRecord(GameCanvas.bestTimesFileName);
		GameCanvas.bestTimes = new int[6];
		if(dis == null)
		{
			for(int i = 0; i < GameCanvas.bestTimes.length; i++)
			{
				GameCanvas.bestTimes[i] = 240000;
				System.out.println(new StringBuffer().append("best times:").append(GameCanvas.bestTimes[i]).toString());
			}
			return;
		}
		try
		{
			for(int i = 0; i < GameCanvas.bestTimes.length; i++)
			{
				GameCanvas.bestTimes[i] = dis.readInt();
				System.out.println(new StringBuffer().append("best times:").append(GameCanvas.bestTimes[i]).toString());
			}
		}
		catch(Exception exception)
		{
			;
		}
	}

	private static boolean hasSaveFile()
	{
		if(null != Mid.loadRecord(GameCanvas.saveFileName))
		{
			return true;
		}
		return false;
	}

	private static boolean loadSave()
	{
		DataInputStream dis;
		if((dis = Mid.loadRecord(GameCanvas.saveFileName)) == null)
		{
			return false;
		}
		try
		{
			GameCanvas.selectedLevel = dis.readShort();
			GameCanvas.selectedCup = dis.readShort();
			GameCanvas.selectedChampionship = dis.readShort();
			GameCanvas.points = new int[6];
			GameCanvas.placings = new int[6];
			for(int i = 0; i < GameCanvas.points.length; i++)
			{
				GameCanvas.points[i] = dis.readInt();
				GameCanvas.placings[i] = dis.readInt();
			}
			saveRanking();
			return true;
		}
		catch(Exception exception)
		{
			return false;
		}
	}

	private void startRace()
	{
		loadArrowMenu();
		TextPanel.show(0, 2, GameCanvas.texts[41 + GameCanvas.selectedLevel].toCharArray(), GameCanvas.texts[59 + GameCanvas.selectedLevel].toCharArray(),
				GameCanvas.menuFont, this, 1);
		clearAssets();
		GameCanvas.subState = 0;
		GameCanvas.gameState = 2;
	}

	private void selectBike()
	{
		int action = 3;
		GameCanvas.selectedCup = 0;
		GameCanvas.selectedLevel = this.cheatUnlocked ? (short) 5 : (short) 0;
		while(action != 1 && action != 2)
		{
			if((action = TextPanel.show(1, 3, GameCanvas.texts[53 + selectedCup].toCharArray(), GameCanvas.texts[57].toCharArray(), GameCanvas.menuFont, this, 5)) == 3
					&& GameCanvas.selectedCup > 0)
			{
				GameCanvas.selectedCup--;
			}
			if(action == 4 && GameCanvas.selectedCup < 2)
			{
				GameCanvas.selectedCup++;
			}
		}
		if(action == 1)
		{
			HttpRequest.logSession(GameCanvas.elapsedTime, 0, 1, 0);
			startRace();
			saveRanking();
			return;
		}
		selectChampionship();
	}

	private void selectChampionship()
	{
		int action = 3;
		GameCanvas.selectedCup = 0;
		GameCanvas.selectedLevel = 0;
		GameCanvas.selectedChampionship = 0;
		initRanking();
		while(action != 1 && action != 2)
		{
			if((action = TextPanel.show(1, 5, GameCanvas.texts[66 + selectedChampionship].toCharArray(), GameCanvas.texts[57].toCharArray(), GameCanvas.menuFont, this, 5)) == 3
					&& GameCanvas.selectedChampionship > 0)
			{
				GameCanvas.selectedChampionship--;
			}
			if(action == 4 && GameCanvas.selectedChampionship < 5)
			{
				GameCanvas.selectedChampionship++;
			}
		}
		if(action == 1)
		{
			selectBike();
		}
	}

	private void handleMenuAction(int selected)
	{
		if(GameCanvas.menuId == 3)
		{
			loadLanguage(this.selectedItem);
			if(this.stackDepth < 0)
			{
				setScreen((byte) 0, (byte) 1);
				return;
			}
			this.restoreScreenState();
			return;
		}
		switch(selected)
		{
			case 11:
			{
				if(hasSaveFile())
				{
					setScreen((byte) 1, (byte) 5);
					return;
				}
				selectChampionship();
				return;
			}
			case 12:
			{
				setScreen((byte) 2, (byte) 5);
				return;
			}
			case 13:
			{
				setScreen((byte) 6, (byte) 5);
				return;
			}
			case 14:
			{
				try
				{
					if(TextPanel.show(1, 1, GameCanvas.texts[37].toCharArray(), GameCanvas.texts[14].toCharArray(), GameCanvas.menuFont, this, 3) == 1)
					{
						launchUrl();
						return;
					}
					setScreen((byte) 0, (byte) 1);
					return;
				}
				catch(Exception exception)
				{
					break;
				}
			}
			case 15:
			{
				setScreen((byte) 5, (byte) 5);
				return;
			}
			case 16:
			{
				TextPanel.show(0, 1, new StringBuffer().append(String.valueOf(GameCanvas.texts[31])).append(Mid.version).append(String.valueOf(GameCanvas.texts[32])).toString()
						.toCharArray(), GameCanvas.texts[16].toCharArray(), GameCanvas.menuFont, this, 4);
				return;
			}
			case 17:
			{
				if(GameCanvas.subState == 0)
				{
					if(1 == TextPanel.show(1, 1, GameCanvas.texts[96].toCharArray(), GameCanvas.texts[17].toCharArray(), GameCanvas.menuFont, this, 3))
					{
						GameCanvas.running = false;
						PlayerPool.stopPlayer(PlayerPool.getActiveIndex());
						PlayerPool.getInstance().closeAll();
					}
					return;
				}
				if(1 == TextPanel.show(1, 1, GameCanvas.texts[52].toCharArray(), GameCanvas.texts[57].toCharArray(), GameCanvas.menuFont, this, 5))
				{
					clearAssets();
					loadMenu();
					GameCanvas.gameState = 1;
					GameCanvas.subState = 0;
					this.stackDepth = -1;
					break;
				}
				return;
			}
			case 18:
			{
				boolean ok = true;
				if(hasSaveFile())
				{
					ok = 1 == TextPanel.show(1, 1, GameCanvas.texts[20].toCharArray(), GameCanvas.texts[57].toCharArray(), GameCanvas.menuFont, this, 5);
				}
				if(ok)
				{
					selectChampionship();
				}
				return;
			}
			case 19:
			{
				if(GameCanvas.subState == 0)
				{
					loadSave();
					startRace();
					return;
				}
				GameCanvas.gameState = 2;
				GameCanvas.subState = 3;
				return;
			}
			case 22:
			{
				setScreen((byte) 3, (byte) 5);
				return;
			}
			case 25:
			{
				if(TextPanel.show(1, 1, GameCanvas.highScoreTexts[0].toCharArray(), GameCanvas.texts[13].toCharArray(), GameCanvas.menuFont, this, 3) == 1 && this.checkOnline()
						&& this.sendRequest((byte) 1))
				{
					TextPanel.show(0, 6, null, GameCanvas.texts[13].toCharArray(), GameCanvas.menuFont, this, 1);
				}
				return;
			}
			case 26:
			{
				if(TextPanel.show(1, 1, GameCanvas.highScoreTexts[0].toCharArray(), GameCanvas.texts[13].toCharArray(), GameCanvas.menuFont, this, 3) == 1 && this.checkOnline()
						&& this.sendRequest((byte) 3))
				{
					TextPanel.show(0, 6, null, GameCanvas.texts[13].toCharArray(), GameCanvas.menuFont, this, 1);
				}
				return;
			}
			case 27:
			{
				TextPanel.show(0, 1, GameCanvas.texts[29].toCharArray(), GameCanvas.texts[27].toCharArray(), GameCanvas.menuFont, this, 4);
				return;
			}
			case 28:
			{
				TextPanel.show(0, 1, GameCanvas.texts[30].toCharArray(), GameCanvas.texts[28].toCharArray(), GameCanvas.menuFont, this, 4);
				return;
			}
			case 47:
			{
				setScreen((byte) 9, (byte) 5);
				return;
			}
			case 48:
			{
				GameCanvas.camera.view = 0;
				this.restoreScreenState();
				return;
			}
			case 49:
			{
				GameCanvas.camera.view = 1;
				this.restoreScreenState();
				return;
			}
			case 50:
			{
				GameCanvas.camera.view = 2;
				this.restoreScreenState();
				return;
			}
			case 51:
			{
				setScreen((byte) 10, (byte) 5);
				return;
			}
			case 57:
			{
				if(hasSaveFile())
				{
					setScreen((byte) 1, (byte) 5);
					return;
				}
				selectChampionship();
				return;
			}
			case 91:
			{
				Mid.soundOn = true;
				this.restoreScreenState();
				return;
			}
			case 92:
			{
				Mid.soundOn = false;
				this.restoreScreenState();
				return;
			}
			default:
			{
				return;
			}
		}
		setScreen((byte) 0, (byte) 1);
	}

	private void handleCarKey(char key)
	{
		switch(GameCanvas.subState)
		{
			case 3:
			{
				switch(key)
				{
					case '\0':
					{
						setScreen((byte) 7, (byte) 1);
						GameCanvas.gameState = 1;
						GameCanvas.subState = 1;
						break;
					}
					case '0':
					{
						GameCanvas.camera.view++;
						if(GameCanvas.camera.view > 2)
						{
							GameCanvas.camera.view = 0;
							return;
						}
						break;
					}
					case '1':
					{
						if(this.cheatUnlocked)
						{
							GameCanvas.lapProgress[0] = Track.pathLength() * 4;
							return;
						}
						break;
					}
					case '3':
					{
						if(this.cheatUnlocked)
						{
							return;
						}
						break;
					}
					default:
					{
						break;
					}
				}
				return;
			}
			case 5:
			{
				if(key != '\0' && key != '\u0001')
				{
					break;
				}
				GameCanvas.stateClock = 10001;
				break;
			}
			default:
			{
				break;
			}
		}
	}

	private void checkCheatCode(char key)
	{
		if(this.cheatUnlocked)
		{
			return;
		}
		if(key == this.cheatCode[this.cheatIndex])
		{
			this.cheatIndex++;
			if(this.cheatIndex != this.cheatCode.length)
			{
				return;
			}
			this.cheatUnlocked = true;
		}
		this.cheatIndex = 0;
	}

	public final void runLoop()
	{
		GameCanvas.input.reset();
		GameCanvas.lastFrameTime = System.currentTimeMillis();
		GameCanvas.elapsed = 0;
		GameCanvas.running = true;
		while(GameCanvas.running)
		{
			GameCanvas.frameUpdated = false;
			// fixed 40 ms logic steps
			for(GameCanvas.elapsed = (int) (GameCanvas.elapsed + elapsedMillis()); GameCanvas.elapsed >= 40 && GameCanvas.running; GameCanvas.elapsed -= 40)
			{
				GameCanvas.frameUpdated = true;
				this.updateGame();
			}
			this.updateRace();
			if(GameCanvas.frameUpdated)
			{
				repaint();
				serviceRepaints();
			}
			try
			{
				Thread.sleep(10L);
			}
			catch(InterruptedException ex)
			{
				ex.printStackTrace();
			}
		}
		GameCanvas.input.reset();
		HttpRequest.logSession(GameCanvas.elapsedTime, 0, 0, 0);
	}

	public static long elapsedMillis()
	{
		long ct = System.currentTimeMillis();
		long ret = ct - GameCanvas.lastFrameTime;
		GameCanvas.lastFrameTime = ct;
		GameCanvas.frameTimeTotal += ret;
		if(ret > 2000L)
		{
			Mid.pause();
		}
		if(ret < 120L)
		{
			return ret;
		}
		return 120L;
	}

	// replaces palette entries in the PLTE chunk of a PNG and updates its CRC
	public static boolean patchPalette(byte[] data, short[][] entries)
	{
		int i = 8;
		while(true)
		{
			int chunkIndex = i;
			if(i >= data.length)
			{
				return false;
			}
			int chunkLength = (data[chunkIndex] << 24) + (data[chunkIndex + 1] << 16) + (data[chunkIndex + 2] << 8) + (data[chunkIndex + 3] & 0xff);
			if(data[chunkIndex + 4] == 80 && data[chunkIndex + 5] == 76 && data[chunkIndex + 6] == 84 && data[chunkIndex + 7] == 69)
			{
				int paletteStart = chunkIndex + 8;
				for(int index = 0; index < entries.length; index++)
				{
					int entryOffset = paletteStart + entries[index][0] * 3;
					data[entryOffset] = (byte) (entries[index][1] & 0xff);
					data[entryOffset + 1] = (byte) (entries[index][2] & 0xff);
					data[entryOffset + 2] = (byte) (entries[index][3] & 0xff);
				}
				long crc = crc32(data, chunkIndex + 4, chunkLength + 4);
				int index = chunkIndex + 8 + chunkLength;
				data[index] = (byte) ((crc & ~0xffffffL) >> 24);
				data[index + 1] = (byte) ((crc & 0xff0000L) >> 16);
				data[index + 2] = (byte) ((crc & 0xff00L) >> 8);
				data[index + 3] = (byte) (crc & 0xffL);
				return true;
			}
			i = chunkIndex + 8 + chunkLength + 4;
		}
	}

	private static long crc32(byte[] data, int offset, int length)
	{
		if(crcTable == null)
		{
			crcTable = new int[256];
			for(int entry = 0; entry < 256; entry++)
			{
				int value = entry;
				int bit = 8;
				while(--bit >= 0)
				{
					if((value & 1) != 0)
					{
						value = 0xedb88320 ^ value >>> 1;
						continue;
					}
					value >>>= 1;
				}
				crcTable[entry] = value;
			}
		}
		int crc = -1;
		while(--length >= 0)
		{
			crc = crcTable[(crc ^ data[offset++]) & 0xff] ^ crc >>> 8;
		}
		return ~crc & 0xffffffffL;
	}

	public static String[] splitString(String val, char delimiter)
	{
		Vector vector = new Vector();
		int startIndex = 0;
		int index = val.indexOf(delimiter);
		while(index >= 0)
		{
			String string;
			if((string = val.substring(startIndex, index)).equals(""))
			{
				string = null;
			}
			vector.addElement(string);
			startIndex = index + 1;
			index = val.indexOf(delimiter, startIndex);
		}
		String string;
		if((string = val.substring(startIndex, val.length())).equals(""))
		{
			string = null;
		}
		vector.addElement(string);
		String[] strings = new String[vector.size()];
		for(int i = 0; i < strings.length; i++)
		{
			strings[i] = (String) vector.elementAt(i);
		}
		return strings;
	}

	private void writeSaveHeader(byte type, DataOutputStream dos) throws IOException
	{
		dos.writeByte(type);
		HttpRequest.writeHeader(dos);
		dos.writeByte(5);
		dos.write(Mid.encodeString(Mid.gameCode));
		dos.write(Mid.encodeString(Mid.version));
		dos.writeInt(stackDepth != -1 ? 0 : GameCanvas.points[0] * 100);
		dos.writeByte(stackDepth != -1 ? 0 : (byte) (GameCanvas.playerPlace + 1));
	}

	private boolean readScores(ByteArrayInputStream bais) throws IOException
	{
		DataInputStream dis;
		byte count;
		if((count = (dis = new DataInputStream(bais)).readByte()) == 0)
		{
			GameCanvas.scores = new ScoreEntry[0];
		}
		if(count != 0)
		{
			GameCanvas.scoreCount = dis.readInt();
			GameCanvas.scores = new ScoreEntry[count];
			for(int i = 0; i < GameCanvas.scores.length; i++)
			{
				GameCanvas.scores[i] = new ScoreEntry();
				GameCanvas.scores[i].score = dis.readInt();
				GameCanvas.scores[i].name = Mid.readString(bais);
				byte[] code = new byte[3];
				dis.read(code);
				GameCanvas.scores[i].tag = new String(code);
				GameCanvas.scores[i].time = dis.readLong();
			}
		}
		return true;
	}

	private int askUser(String message)
	{
		return TextPanel.show(1, 1, message.toCharArray(), GameCanvas.texts[13].toCharArray(), GameCanvas.menuFont, this, 3);
	}

	private void requestWithThread(String message, Thread worker) throws Exception
	{
		TextPanel.showWhileRunning(message.toCharArray(), GameCanvas.texts[13].toCharArray(), GameCanvas.menuFont, worker, this);
	}

	private void showMessage(String message)
	{
		TextPanel.show(0, 1, message.toCharArray(), GameCanvas.texts[13].toCharArray(), GameCanvas.menuFont, this, 1);
	}

	private String requestText(String title, int minLength, int maxLength)
	{
		return TextPanel.inputText(title.toCharArray(), GameCanvas.texts[13].toCharArray(), GameCanvas.menuFont, this, minLength, maxLength);
	}

	private static void closeConnection(HttpRequest conn)
	{
		if(conn != null && conn.response != null)
		{
			try
			{
				conn.response.close();
			}
			catch(IOException ioexception)
			{
				ioexception.printStackTrace();
			}
		}
		if(conn != null && conn.connection != null)
		{
			try
			{
				conn.connection.close();
			}
			catch(IOException ioexception)
			{
				ioexception.printStackTrace();
			}
		}
		System.gc();
	}

	private boolean checkOnline()
	{
		System.out.println(new StringBuffer().append("->").append(Mid.userCode).toString());
		if(!Mid.userCode.equals(""))
		{
			return true;
		}
		if(askUser(GameCanvas.highScoreTexts[2]) == 2)
		{
			return false;
		}
		HttpRequest conn = null;
		try
		{
			for(boolean done = false; !done;)
			{
				conn = new HttpRequest(3, new ByteArrayOutputStream());
				Thread worker;
				(worker = new Thread(conn)).start();
				requestWithThread(GameCanvas.highScoreTexts[8], worker);
				if(conn.status == 0)
				{
					closeConnection(conn);
					return requestNewSession();
				}
				done = handleResponse(conn);
				closeConnection(conn);
				if(!Mid.userCode.equals(""))
				{
					Mid.saveSettings();
					return true;
				}
			}
		}
		catch(Exception exception)
		{
			showMessage(new StringBuffer().append("-1: ").append(GameCanvas.highScoreTexts[7]).toString());
		}
		closeConnection(conn);
		return false;
	}

	private boolean requestNewSession()
	{
		Mid.nickname = requestText(GameCanvas.highScoreTexts[5], 3, 14);
		if(!Mid.nickname.equals(""))
		{
			return requestSession();
		}
		return false;
	}

	private boolean requestSession()
	{
		HttpRequest conn = null;
		try
		{
			for(boolean done = false; !done;)
			{
				conn = new HttpRequest(2, new ByteArrayOutputStream());
				Thread worker = new Thread(conn);
				conn.body.write(Mid.nickname.getBytes());
				worker.start();
				requestWithThread(GameCanvas.highScoreTexts[6], worker);
				if(conn.status == 0)
				{
					Mid.userCode = Mid.nickname;
					Mid.saveSettings();
					closeConnection(conn);
					return true;
				}
				done = handleResponse(conn);
				closeConnection(conn);
			}
		}
		catch(Exception exception)
		{
			showMessage(new StringBuffer().append("-2: ").append(GameCanvas.highScoreTexts[7]).toString());
		}
		closeConnection(conn);
		return false;
	}

	private boolean sendRequest(byte type)
	{
		HttpRequest conn = null;
		try
		{
			for(boolean done = false; !done;)
			{
				conn = new HttpRequest(0, new ByteArrayOutputStream());
				Thread worker = new Thread(conn);
				DataOutputStream dos = new DataOutputStream(conn.body);
				writeSaveHeader(type, dos);
				worker.start();
				requestWithThread(GameCanvas.highScoreTexts[6], worker);
				dos.close();
				if(conn.status == 0)
				{
					boolean result = readScores(conn.response);
					closeConnection(conn);
					return result;
				}
				done = handleResponse(conn);
				closeConnection(conn);
			}
		}
		catch(Exception exception)
		{
			showMessage(new StringBuffer().append("-3: ").append(GameCanvas.highScoreTexts[7]).toString());
		}
		closeConnection(conn);
		return false;
	}

	private boolean handleResponse(HttpRequest conn) throws Exception
	{
		switch(conn.status)
		{
			case 1:
			{
				showMessage(GameCanvas.highScoreTexts[9]);
				return true;
			}
			case 2:
			{
				showMessage(GameCanvas.highScoreTexts[10]);
				requestNewSession();
				return true;
			}
			case 3:
			{
				Mid.nickname = Mid.readString(conn.response).toUpperCase();
				if(askUser(new StringBuffer().append(GameCanvas.highScoreTexts[11]).append(" ").append(Mid.nickname).toString()) == 2)
				{
					requestNewSession();
					return true;
				}
				break;
			}
			case 4:
			{
				Mid.userCode = Mid.readString(conn.response).toUpperCase();
				Mid.saveSettings();
				showMessage(new StringBuffer().append(GameCanvas.highScoreTexts[13]).append(" ").append(Mid.userCode).toString());
				return true;
			}
			case 5:
			{
				showMessage(GameCanvas.highScoreTexts[12]);
				Mid.nickname = "";
				return true;
			}
			case 6:
			{
				if(askUser(new StringBuffer().append(String.valueOf((byte) conn.response.read())).append(": ").append(GameCanvas.highScoreTexts[7]).append(". ")
						.append(GameCanvas.highScoreTexts[14]).toString()) == 2)
				{
					return true;
				}
				break;
			}
			default:
			{
				if(askUser(new StringBuffer().append(GameCanvas.highScoreTexts[7]).append(". ").append(GameCanvas.highScoreTexts[14]).toString()) == 2)
				{
					return true;
				}
				break;
			}
		}
		return false;
	}

	private static void launchUrl() throws Exception
	{
		int id = Integer.parseInt(Mid.purchaseData.substring(0, 3));
		byte[] data = hexToBytes(Mid.purchaseData.substring(3));
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		DataOutputStream dos;
		(dos = new DataOutputStream(baos)).writeShort(id);
		dos.write(data);
		dos.write(111);
		dos.write(1);
		dos.writeInt(1001);
		String encoded = Mid.encode(Mid.pack(baos.toByteArray()), false);
		((MIDlet) Mid.instance).platformRequest(new StringBuffer().append(Mid.purchaseUrl).append("?dat=").append(encoded).toString());
		GameCanvas.running = false;
	}

	private static byte[] hexToBytes(String hex)
	{
		byte[] bytes = new byte[hex.length() / 2];
		for(int i = 0; i < bytes.length; i++)
		{
			int pos = i * 2;
			bytes[i] = (byte) Integer.parseInt(hex.substring(pos, pos + 2), 16);
		}
		return bytes;
	}

	static final class ScoreEntry
	{
		public int score;
		public String tag;
		public String name;
		public long time;
	}
}
