package com.peltanor.raztec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.image.BufferedImage;

import org.junit.Test;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.aztec.AztecDetectorResult;
import com.google.zxing.aztec.AztecReader;
import com.google.zxing.aztec.detector.Detector;
import com.google.zxing.common.HybridBinarizer;

public class AztecCodeTest {

	private static AztecCode code(String message) {
		AztecCode code=new AztecCode();
		code.setCode(message);
		return code;
	}

	// Paints the code into an image of margin + symbol + margin, as a host would.
	private static BufferedImage paint(AztecCode code) {
		code.encodeBitmap();
		int side=2*code.getMargin()+(2*code.bitmap.c()+1)*(int) code.getModuleSize();
		code.setSize(side,side);
		BufferedImage image=new BufferedImage(side,side,BufferedImage.TYPE_INT_RGB);
		Graphics g=image.getGraphics();
		code.paint(g);
		g.dispose();
		return image;
	}

	private static BinaryBitmap binary(BufferedImage image) {
		int w=image.getWidth();
		int h=image.getHeight();
		return new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(w,h,image.getRGB(0,0,w,h,null,0,w))));
	}

	private static String read(AztecCode code) throws Exception {
		return new AztecReader().decode(binary(paint(code))).getText();
	}

	private static AztecDetectorResult detect(AztecCode code) throws Exception {
		return new Detector(binary(paint(code)).getBlackMatrix()).detect(false);
	}

	@Test
	public void textSwitchingSetsReadsBack() throws Exception {
		String[] messages={"Hello World 123 a,b.","A"," ","12AB3CDE4x","a@1~b","1@2","AB. CD: E\r\nF"};
		for (String message : messages) assertEquals(message,read(code(message)));
	}

	@Test
	public void longMessagePicksFullSymbolWithReferenceGrid() throws Exception {
		StringBuilder message=new StringBuilder();
		while (message.length()<=300) message.append("The quick brown fox 42 jumps over the lazy dog! ");
		AztecCode code=code(message.toString());
		assertEquals(message.toString(),read(code));
		assertFalse(detect(code).isCompact());
		BufferedImage image=paint(code);
		assertTrue(dark(image,code,16,0));
		assertFalse(dark(image,code,16,1));
		assertTrue(dark(image,code,-16,-16));
	}

	@Test
	public void binaryEncodingReadsBack() throws Exception {
		for (int length : new int[] {40,1500}) {
			StringBuilder message=new StringBuilder();
			for (int i=0;i<length;i++) message.append((char) ('!'+i%90));
			AztecCode code=code(message.toString());
			code.setEncoding(AztecCode.ENC_BINARY);
			assertEquals(message.toString(),read(code));
		}
	}

	@Test
	public void rawBytesReadBack() throws Exception {
		AztecCode code=new AztecCode();
		code.setCode(new int[] {'4','2',200,'x','9','9',1,'Z'});
		assertEquals("42\u00c8x99\u0001Z",read(code));
	}

	@Test
	public void tildesExpand() throws Exception {
		String[][] cases={{"A~d066C~~D","ABC~D"},{"A~FB","A\u001dB"},{"AB~E000003C","ABC"},{"AB~E000003","AB"},{"1~F","1\u001d"},{"A~xB","AxB"}};
		for (String[] c : cases) {
			AztecCode code=code(c[0]);
			code.setProcessTilde(true);
			assertEquals(c[0],c[1],read(code));
		}
		assertEquals("A~FB",read(code("A~FB")));
	}

	@Test
	public void structuredAppendHeaderComesFirst() throws Exception {
		AztecCode code=code("Part two");
		code.setStructuredAppend(true);
		code.setFileId("FILEX");
		code.setStructuredAppendIndex(2);
		code.setStructuredAppendCounter(3);
		assertEquals(" FILEX BCPart two",read(code));
	}

	@Test
	public void readerInitializationFlagsTheModeMessage() throws Exception {
		for (int preferred : new int[] {AztecCode.CONFIGURATION_15X15_COMPACT,AztecCode.CONFIGURATION_19X19}) {
			AztecCode code=code("READER");
			code.setPreferredConfiguration(preferred);
			int plain=detect(code).getNbDatablocks();
			code.setReaderInitilization(true);
			AztecDetectorResult flagged=detect(code);
			assertEquals(preferred==AztecCode.CONFIGURATION_15X15_COMPACT,flagged.isCompact());
			assertEquals(plain+(flagged.isCompact() ? 32 : 1024),flagged.getNbDatablocks());
		}
	}

	@Test
	public void runePaintsItsModeRing() throws Exception {
		AztecCode code=code("ignored");
		code.setRune(0);
		BufferedImage image=paint(code);
		assertEquals(7,code.bitmap.c());
		for (int i=0;i<7;i++) {
			assertEquals(i%2==0,dark(image,code,i-3,-5));
			assertEquals(i%2==1,dark(image,code,5,i-3));
			assertEquals(i%2==0,dark(image,code,i-3,5));
			assertEquals(i%2==1,dark(image,code,-5,i-3));
		}
		assertFalse(dark(image,code,-6,0));
	}

	// Side in modules, and whether a reader sees a compact or a full symbol.
	private static String symbol(AztecCode code) throws Exception {
		String kind=detect(code).isCompact() ? " compact" : " full";
		return (2*code.bitmap.c()+1)+kind;
	}

	@Test
	public void symbolSizeFollowsTheSettings() throws Exception {
		AztecCode code=code("ABCDEFGHIJKLMN");
		assertEquals("19 full",symbol(code));
		code.setConfigurationType(AztecCode.CONFIGURATION_COMPACT);
		assertEquals("19 compact",symbol(code));
		code.setAutoConfigurate(false);
		assertEquals("ABCDEFGHIJKLMN",read(code));
		assertEquals("15 compact",symbol(code));

		code=code("ABCDEFGHIJKLMNOPQRSTUVWXYZABCD");
		assertEquals("19 compact",symbol(code));
		code.setConfigurationType(AztecCode.CONFIGURATION_FULL);
		assertEquals("23 full",symbol(code));

		code=code("A");
		code.setPreferredConfiguration(AztecCode.CONFIGURATION_37X37);
		assertEquals("A",read(code));
		assertEquals("37 full",symbol(code));

		code=code("ABCDEFGH");
		assertEquals("15 compact",symbol(code));
		code.setErrorCorrectionLevel(50);
		assertEquals("ABCDEFGH",read(code));
		assertEquals("19 full",symbol(code));
	}

	@Test
	public void paintUsesModuleSizeMarginAndColours() {
		AztecCode code=code("A");
		code.setModuleSize(3);
		code.setMargin(10);
		code.setbarColor(Color.red);
		code.setbackColor(Color.yellow);
		BufferedImage image=paint(code);
		int centre=10+7*3; // Module (0,0), the bullseye's dark centre between two light modules
		assertEquals(Color.yellow.getRGB(),image.getRGB(0,0));
		assertEquals(Color.yellow.getRGB(),image.getRGB(centre-1,centre));
		assertEquals(Color.red.getRGB(),image.getRGB(centre,centre));
		assertEquals(Color.red.getRGB(),image.getRGB(centre+2,centre+2));
		assertEquals(Color.yellow.getRGB(),image.getRGB(centre+3,centre));
		assertEquals(10+14*3,code.getCurrentX());
		assertEquals(10+14*3,code.getCurrentY());
	}

	@Test
	public void paintCharWithHeightLaysBarsFromCurrentX() {
		AztecCode code=new AztecCode();
		BufferedImage image=new BufferedImage(40,10,BufferedImage.TYPE_INT_RGB);
		Graphics g=image.getGraphics();
		g.setColor(Color.white);
		g.fillRect(0,0,40,10);
		code.paintCharWithHeight(g,"bwbb","21x3",2,5);
		g.dispose();
		assertEquals(24,code.getCurrentX());
		int black=Color.black.getRGB();
		assertEquals(black,image.getRGB(7,2));
		assertFalse(black==image.getRGB(8,2));
		assertEquals(black,image.getRGB(12,6));
		assertEquals(black,image.getRGB(23,6));
		assertFalse(black==image.getRGB(24,2));
		assertFalse(black==image.getRGB(12,7));
		assertFalse(black==image.getRGB(12,1));
	}

	private static boolean dark(BufferedImage image, AztecCode code, int x, int y) {
		int size=(int) code.getModuleSize();
		int c=code.bitmap.c();
		return image.getRGB(code.getMargin()+(x+c)*size+size/2,code.getMargin()+(y+c)*size+size/2)==code.getbarColor().getRGB();
	}
}
