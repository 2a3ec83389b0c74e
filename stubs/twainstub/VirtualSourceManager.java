/*
 * STAND-IN: the native TWAIN data source manager (the "JTwain DLL") and its devices, which can
 * not be had on these machines. It drives two virtual sources, keeps a real capability store and
 * image layout for the open one, and renders each transferred page from the current settings.
 * It is found by java.util.ServiceLoader through stubs/META-INF/services.
 */
package twainstub;

import com.asprise.util.jtwain.JTwainConstants;
import com.asprise.util.jtwain.lowlevel.Capability;
import com.asprise.util.jtwain.lowlevel.DataSourceManager;
import com.asprise.util.jtwain.lowlevel.DataTypeIdentity;
import com.asprise.util.jtwain.lowlevel.DataTypeImageLayout;
import com.asprise.util.jtwain.lowlevel.ItemType;
import com.asprise.util.jtwain.lowlevel.ItemTypeFix32;
import com.asprise.util.jtwain.lowlevel.ItemTypeFrame;
import com.asprise.util.jtwain.lowlevel.ItemTypeInteger;
import com.asprise.util.jtwain.lowlevel.ItemTypeString;
import com.asprise.util.jtwain.lowlevel.OperationResult;
import com.asprise.util.jtwain.lowlevel.ValueContainer;
import com.asprise.util.jtwain.lowlevel.ValueContainerArray;
import com.asprise.util.jtwain.lowlevel.ValueContainerOneValue;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

import javax.swing.JOptionPane;

public class VirtualSourceManager implements DataSourceManager, JTwainConstants {

	private static final String[] SOURCES = {"Virtual Scanner", "Virtual Camera"};

	/** The defaults of the capabilities that the sources support, by code. */
	private static final Map<Integer, ValueContainer> DEFAULTS = new TreeMap<Integer, ValueContainer>();

	static {
		DEFAULTS.put(1, one(new ItemTypeInteger(1, -1)));          // CAP_XFERCOUNT: any
		DEFAULTS.put(256, one(new ItemTypeInteger(4, 0)));         // ICAP_COMPRESSION: none
		DEFAULTS.put(257, one(new ItemTypeInteger(4, 2)));         // ICAP_PIXELTYPE: 0 BW, 1 gray, 2 RGB
		DEFAULTS.put(258, one(new ItemTypeInteger(4, 0)));         // ICAP_UNITS: inches
		DEFAULTS.put(259, one(new ItemTypeInteger(4, 0)));         // ICAP_XFERMECH: native
		DEFAULTS.put(4096, one(new ItemTypeString(11, "")));       // CAP_AUTHOR
		DEFAULTS.put(4097, one(new ItemTypeString(12, "")));       // CAP_CAPTION
		DEFAULTS.put(4098, one(new ItemTypeInteger(6, 0)));        // CAP_FEEDERENABLED
		DEFAULTS.put(4099, one(new ItemTypeInteger(6, 0)));        // CAP_FEEDERLOADED
		DEFAULTS.put(4103, one(new ItemTypeInteger(6, 0)));        // CAP_AUTOFEED
		DEFAULTS.put(4107, one(new ItemTypeInteger(6, 1)));        // CAP_INDICATORS
		DEFAULTS.put(4110, one(new ItemTypeInteger(6, 1)));        // CAP_UICONTROLLABLE
		DEFAULTS.put(4111, one(new ItemTypeInteger(6, 1)));        // CAP_DEVICEONLINE
		DEFAULTS.put(4114, one(new ItemTypeInteger(4, 0)));        // CAP_DUPLEX: none
		DEFAULTS.put(4115, one(new ItemTypeInteger(6, 0)));        // CAP_DUPLEXENABLED
		DEFAULTS.put(4352, one(new ItemTypeInteger(6, 0)));        // ICAP_AUTOBRIGHT
		DEFAULTS.put(4353, one(new ItemTypeFix32(0)));             // ICAP_BRIGHTNESS
		DEFAULTS.put(4355, one(new ItemTypeFix32(0)));             // ICAP_CONTRAST
		DEFAULTS.put(4360, one(new ItemTypeFix32(2.2)));           // ICAP_GAMMA
		DEFAULTS.put(4369, one(new ItemTypeFix32(8.5)));           // ICAP_PHYSICALWIDTH
		DEFAULTS.put(4370, one(new ItemTypeFix32(11)));            // ICAP_PHYSICALHEIGHT
		DEFAULTS.put(4372, one(new ItemTypeFrame(0, 0, 8.5, 11))); // ICAP_FRAMES
		DEFAULTS.put(4376, one(new ItemTypeFix32(100)));           // ICAP_XRESOLUTION
		DEFAULTS.put(4377, one(new ItemTypeFix32(100)));           // ICAP_YRESOLUTION
		DEFAULTS.put(4378, one(new ItemTypeInteger(4, 1)));        // ICAP_MAXFRAMES
		DEFAULTS.put(4380, one(new ItemTypeInteger(4, 0)));        // ICAP_BITORDER: LSB first
		DEFAULTS.put(4383, one(new ItemTypeInteger(4, 0)));        // ICAP_PIXELFLAVOR: chocolate
		DEFAULTS.put(4384, one(new ItemTypeInteger(4, 0)));        // ICAP_PLANARCHUNKY: chunky
		DEFAULTS.put(4395, one(new ItemTypeInteger(4, 8)));        // ICAP_BITDEPTH
		ValueContainerArray supported = new ValueContainerArray(); // CAP_SUPPORTEDCAPS
		supported.pushItem(new ItemTypeInteger(4, 4101));
		for (Integer code : DEFAULTS.keySet()) {
			supported.pushItem(new ItemTypeInteger(4, code.intValue()));
		}
		DEFAULTS.put(4101, supported);
	}

	private String openSourceName;
	private Map<Integer, ValueContainer> current;
	private DataTypeImageLayout layout;
	private int page;
	private int pending;

	private static ValueContainer one(ItemType item) {
		return new ValueContainerOneValue(item);
	}

	private static DataTypeIdentity identity(int index) {
		return new DataTypeIdentity(index + 1, "1.0", "Stand-in", "Virtual", SOURCES[index]);
	}

	public String getVersion() {
		return "1.0 (virtual)";
	}

	/**
	 * The source list is a Swing input box titled Select Source, not the TWAIN manager's own
	 * dialog. Cancelling still gives null.
	 */
	public DataTypeIdentity userSelect() {
		Object choice = JOptionPane.showInputDialog(null, "Select a source:", "Select Source",
				JOptionPane.PLAIN_MESSAGE, null, SOURCES, SOURCES[0]);
		return choice == null? null : findIdentity(choice.toString());
	}

	private DataTypeIdentity findIdentity(String productName) {
		for (int i = 0; i < SOURCES.length; i ++) {
			if (SOURCES[i].equals(productName)) return identity(i);
		}
		return null;
	}

	public DataTypeIdentity openSource(String productName) {
		DataTypeIdentity identity = findIdentity(productName);
		if (identity != null) {
			openSourceName = productName;
			current = new HashMap<Integer, ValueContainer>(DEFAULTS);
			layout = new DataTypeImageLayout(new ItemTypeFrame(0, 0, 8.5, 11), 1, 1, 1);
			page = 0;
		}
		return identity;
	}

	public void closeSource() {
		openSourceName = null;
		current = null;
	}

	private static OperationResult result(int conditionCode, ValueContainer container, DataTypeImageLayout layout) {
		return new OperationResult(conditionCode == TWCC_SUCCESS? TWRC_SUCCESS : TWRC_FAILURE, conditionCode, container, layout);
	}

	public OperationResult capability(int message, Capability capability) {
		Integer code = Integer.valueOf(capability.getCode());
		if (!DEFAULTS.containsKey(code)) return result(TWCC_CAPUNSUPPORTED, null, null);
		switch (message) {
		case MSG_GETCURRENT:
			// Of several frames (ICAP_FRAMES), the current one is the first; any other value is
			// current as a whole.
			Object value = current.get(code).getObject();
			if (value instanceof Double[][] && ((Double[][]) value).length > 0) {
				Double[] frame = ((Double[][]) value)[0];
				return result(TWCC_SUCCESS, one(new ItemTypeFrame(frame[0], frame[1], frame[2], frame[3])), null);
			}
		// MSG_GET answers with the current container only, whereas a TWAIN source also returns the
		// values it allows, as an enumeration or a range.
		case MSG_GET:
			return result(TWCC_SUCCESS, current.get(code), null);
		case MSG_GETDEFAULT:
			return result(TWCC_SUCCESS, DEFAULTS.get(code), null);
		// Any container is stored exactly as sent, with no check of its type or range, unlike a
		// TWAIN source, which can refuse a value with TWCC_BADVALUE. This is how a one-value
		// brightness can be replaced by an array.
		case MSG_SET:
			current.put(code, capability.getContainer());
			return result(TWCC_SUCCESS, null, null);
		case MSG_RESET:
			current.put(code, DEFAULTS.get(code));
			return result(TWCC_SUCCESS, DEFAULTS.get(code), null);
		default:
			return result(TWCC_BADPROTOCOL, null, null);
		}
	}

	public OperationResult imageLayout(int message, DataTypeImageLayout newLayout) {
		if (message == MSG_GET) return result(TWCC_SUCCESS, null, layout);
		if (message != MSG_SET) return result(TWCC_BADPROTOCOL, null, null);
		layout = newLayout;
		return result(TWCC_SUCCESS, null, null);
	}

	/** The virtual sources have no user interface of their own: they are ready at once. */
	public boolean enableSource(boolean showUI) {
		// A transfer count of -1, TWAIN's "any number", or of 0 yields a single page here.
		int count = ((Long) current.get(1).getObject()).intValue();
		pending = count > 0? count : 1;
		return true;
	}

	/** Renders a page of the layout's frame (inches) at the current resolution and pixel type. */
	public BufferedImage transferImage() {
		Double[] frame = (Double[]) layout.getFrame().getValue();
		double xResolution = ((Double) current.get(4376).getObject()).doubleValue();
		double yResolution = ((Double) current.get(4377).getObject()).doubleValue();
		int pixelType = ((Long) current.get(257).getObject()).intValue();
		int width = (int) Math.round((frame[2].doubleValue() - frame[0].doubleValue()) * xResolution);
		int height = (int) Math.round((frame[3].doubleValue() - frame[1].doubleValue()) * yResolution);
		BufferedImage image = new BufferedImage(width, height,
				pixelType == 2? BufferedImage.TYPE_INT_RGB : BufferedImage.TYPE_BYTE_GRAY);
		Graphics2D g = image.createGraphics();
		g.setColor(Color.WHITE);
		g.fillRect(0, 0, width, height);
		g.setColor(pixelType == 0? Color.BLACK : pixelType == 1? Color.GRAY : Color.BLUE);
		g.fillOval(width / 4, height / 4, width / 2, height / 2);
		g.setColor(Color.BLACK);
		g.setFont(new Font("Dialog", Font.BOLD, Math.max(8, height / 12)));
		page ++;
		g.drawString(new StringBuffer(openSourceName).append(", page ").append(page).toString(), width / 20, height / 8);
		g.dispose();
		return image;
	}

	public int endTransfer() {
		return -- pending;
	}
}
