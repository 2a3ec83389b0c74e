/*
 * Pairs a TWAIN capability code with the container to send in a set message; the data source
 * manager receives the whole object through Control.CapabilityMsg. A static table maps codes to
 * their TWAIN names for readable output.
 */
package com.asprise.util.jtwain.lowlevel;

/**
 * A TWAIN capability: its code, and the container sent with a set message.
 */
public class Capability {

	private int code;
	/**
	 * Null until setContainer is called; Control.CapabilityMsgSet sends whatever container is held
	 * here.
	 */
	private ValueContainer container;

	/**
	 * Only the code is fixed at construction; the container can be replaced between messages, so
	 * one object can serve several sets.
	 */
	public Capability(int code) {
		this.code = code;
	}

	public int getCode() {
		return code;
	}

	public ValueContainer getContainer() {
		return container;
	}

	public void setContainer(ValueContainer container) {
		this.container = container;
	}

	/**
	 * @param code A capability code.
	 * @return The capability's TWAIN name, such as CAP_XFERCOUNT.
	 */
	public static String getCapabilityString(int code) {
		// Unlisted codes fall to the default, which embeds the number: getCapabilityString(4376)
		// gives ICAP_XRESOLUTION, while 5 gives Unknown capability 5. Adding a name means adding a
		// case here.
		switch (code) {
		case 1: return "CAP_XFERCOUNT";
		case 256: return "ICAP_COMPRESSION";
		case 257: return "ICAP_PIXELTYPE";
		case 258: return "ICAP_UNITS";
		case 259: return "ICAP_XFERMECH";
		case 4096: return "CAP_AUTHOR";
		case 4097: return "CAP_CAPTION";
		case 4098: return "CAP_FEEDERENABLED";
		case 4099: return "CAP_FEEDERLOADED";
		case 4101: return "CAP_SUPPORTEDCAPS";
		case 4102: return "CAP_EXTENDEDCAPS";
		case 4103: return "CAP_AUTOFEED";
		case 4104: return "CAP_CLEARPAGE";
		case 4105: return "CAP_FEEDPAGE";
		case 4106: return "CAP_REWINDPAGE";
		case 4107: return "CAP_INDICATORS";
		case 4110: return "CAP_UICONTROLLABLE";
		case 4111: return "CAP_DEVICEONLINE";
		case 4112: return "CAP_AUTOSCAN";
		case 4114: return "CAP_DUPLEX";
		case 4115: return "CAP_DUPLEXENABLED";
		case 4120: return "CAP_ALARMS";
		case 4121: return "CAP_ALARMVOLUME";
		case 4122: return "CAP_AUTOMATICCAPTURE";
		case 4125: return "CAP_CLEARBUFFERS";
		case 4126: return "CAP_MAXBATCHBUFFERS";
		case 4127: return "CAP_DEVICETIMEDATE";
		case 4134: return "CAP_PRINTER";
		case 4135: return "CAP_PRINTERENABLED";
		case 4137: return "CAP_PRINTERMODE";
		case 4138: return "CAP_PRINTERSTRING";
		case 4352: return "ICAP_AUTOBRIGHT";
		case 4353: return "ICAP_BRIGHTNESS";
		case 4355: return "ICAP_CONTRAST";
		case 4360: return "ICAP_GAMMA";
		case 4369: return "ICAP_PHYSICALWIDTH";
		case 4370: return "ICAP_PHYSICALHEIGHT";
		case 4372: return "ICAP_FRAMES";
		case 4376: return "ICAP_XRESOLUTION";
		case 4377: return "ICAP_YRESOLUTION";
		case 4378: return "ICAP_MAXFRAMES";
		case 4380: return "ICAP_BITORDER";
		case 4383: return "ICAP_PIXELFLAVOR";
		case 4384: return "ICAP_PLANARCHUNKY";
		case 4386: return "ICAP_SUPPORTEDSIZES";
		case 4395: return "ICAP_BITDEPTH";
		case 4406: return "ICAP_FLIPROTATION";
		case 4407: return "ICAP_BARCODEDETECTIONENABLED";
		case 4415: return "ICAP_PATCHCODEDETECTIONENABLED";
		case 4432: return "ICAP_AUTOMATICBORDERDETECTION";
		case 4433: return "ICAP_AUTOMATICDESKEW";
		case 4434: return "ICAP_AUTOMATICROTATE";
		default: return new StringBuffer("Unknown capability ").append(code).toString();
		}
	}
}
