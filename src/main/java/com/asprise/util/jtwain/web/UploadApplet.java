/*
 * Provides a Swing applet that checks for and installs the JTwain native DLL, acquires an image
 * from a TWAIN source and posts that image to a web server. The constructor creates every widget,
 * and jbInit lays them out as a tabbed pane above a scrolling log area. When hosted as an applet,
 * init copies applet parameters into the upload fields and can collapse the interface to a single
 * button. Scanning records the acquired image's temporary file in lastImageAcquiredPath, which the
 * upload handler later reads, so a scan must succeed before an upload can send anything. Handlers
 * report progress and errors through the two log methods rather than throwing.
 */
package com.asprise.util.jtwain.web;

import com.asprise.util.jtwain.Source;
import com.asprise.util.jtwain.SourceManager;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Image;
import java.awt.Insets;
import java.awt.MediaTracker;
import java.awt.event.ActionEvent;
import java.awt.event.MouseEvent;
import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.URL;
import java.net.URLConnection;
import java.util.Properties;
import java.util.StringTokenizer;

import javax.swing.JApplet;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.border.Border;
import javax.swing.border.EtchedBorder;

/**
 * Widgets are package-private fields configured in jbInit, which registers adapter objects built
 * with this. Each handler below is named after the control it serves. The state shared between
 * handlers is lastImageAcquiredPath, isSingleClick and the static installedDLL.
 */
public class UploadApplet extends JApplet
{

    /**
     * Every component must exist before jbInit runs, because jbInit configures and places them and
     * would fail on a null field. printWriter wraps stringWriter so that log(Throwable) can render
     * stack traces as text. An exception inside jbInit is only printed, which can leave a partly
     * built interface.
     */
    public UploadApplet()
    {
        tabbedPane = new JTabbedPane();
        panelConfig = new JPanel();
        panelAcquire = new JPanel();
        panelUpload = new JPanel();
        panelAbout = new JPanel();
        buttonCheckJTwain = new JButton();
        panelMain = new JPanel();
        borderLayout1 = new BorderLayout();
        jScrollPane1 = new JScrollPane();
        message = new JTextArea();
        labelStatus = new JLabel();
        buttonInstall = new JButton();
        gridBagLayout1 = new GridBagLayout();
        jLabel1 = new JLabel();
        jLabel2 = new JLabel();
        labelURL = new JLabel();
        gridBagLayout2 = new GridBagLayout();
        imageScrollPane = new JScrollPane();
        borderLayout2 = new BorderLayout();
        panelPainting = new ImageDisplayPanel();
        jPanel1 = new JPanel();
        buttonScan = new JButton();
        jLabel4 = new JLabel();
        useProxy = new JCheckBox();
        labelProxyHost = new JLabel();
        textProxyHost = new JTextField();
        textProxyPort = new JTextField();
        jLabel7 = new JLabel();
        textURL = new JTextField();
        jLabel8 = new JLabel();
        buttonUpload = new JButton();
        jLabel9 = new JLabel();
        textParam = new JTextField();
        isSingleClick = false;
        stringWriter = new StringWriter();
        printWriter = new PrintWriter(stringWriter);
        labelProxyPort = new JLabel();
        jLabel3 = new JLabel();
        jLabel5 = new JLabel();
        textFileName = new JTextField();
        textExtraParams = new JTextField();
        textURLtoOpen = new JTextField();
        comboTarget = new JComboBox();
        gridBagLayout3 = new GridBagLayout();
        jLabel6 = new JLabel();
        try
        {
            jbInit();
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
    }

    public void destroy()
    {
    }

    /**
     * Runs only under an applet host; main never calls it, so parameters and single-click mode
     * apply only in a browser. Any non-null singleClick value, even an empty string, turns
     * single-click mode on. Parameters are loaded first so that the hidden upload fields still
     * hold their values once the tabs are removed.
     */
    public void init()
    {
        loadParams();
        if(getParameter("singleClick") != null)
            setSingleClick();
    }

    /**
     * Fills the upload tab from applet parameters. If any call throws, the Throwable is logged and
     * the fields after the failing call keep their defaults.
     */
    private void loadParams()
    {
        try
        {
            textURL.setText(getParameter(PARAM_UPLOAD_URL));
            textExtraParams.setText(getParameter(PARAM_UPLOAD_EXTRA_PARAMS));
            textParam.setText(getParameter(PARAM_UPLOAD_PARAM_NAME));
            textURLtoOpen.setText(getParameter(PARAM_UPLOAD_OPEN_URL));
            // The combo box is made editable in jbInit, so any target name from the parameter is
            // accepted and selected even though the list itself is empty.
            comboTarget.setSelectedItem(getParameter(PARAM_UPLOAD_OPEN_TARGET));
        }
        catch(Throwable e)
        {
            log(e);
        }
    }

    /**
     * Swaps the tabbed pane out of the North slot for one button, so the configuration, scan and
     * upload tabs become unreachable. The button gets the same kind of adapter as the Upload
     * button, and buttonUpload_actionPerformed branches on isSingleClick to check, install and
     * scan before it uploads.
     */
    private void setSingleClick()
    {
        isSingleClick = true;
        panelMain.remove(tabbedPane);
        buttonSingleClick = new JButton("Scan and upload");
        buttonSingleClick.addActionListener(new UploadApplet_buttonUpload_actionAdapter(this));
        panelMain.add(buttonSingleClick, "North");
    }

    public void start()
    {
    }

    public void stop()
    {
    }

    /**
     * Reuses one StringWriter by clearing its buffer first, so each entry holds only this
     * throwable's trace. Flushing the PrintWriter before reading ensures the whole trace is in the
     * buffer.
     */
    public void log(Throwable e)
    {
        stringWriter.getBuffer().setLength(0);
        e.printStackTrace(printWriter);
        printWriter.flush();
        stringWriter.flush();
        message.append((new StringBuilder(String.valueOf(stringWriter.getBuffer().toString()))).append("\n").toString());
        // Moving the caret to the end of the document scrolls the log to the newest entry.
        message.setCaretPosition(message.getDocument().getLength());
    }

    public void log(String text)
    {
        // String.valueOf turns a null text into the word null instead of failing.
        message.append((new StringBuilder(String.valueOf(text))).append("\n").toString());
        message.setCaretPosition(message.getDocument().getLength());
    }

    /**
     * The upload tab is a GridBagLayout grid with labels in columns 0 and 3 and fields in columns
     * 1 and 4. It uses rows 0 to 8, and row 7 stays empty. Tabs are added in the order
     * configuration, acquire, upload and about, which fixes their indices.
     */
    private void jbInit()
        throws Exception
    {
        comboTarget.setEditable(true);
        jLabel6.setText("Target:");
        buttonCheckJTwain.setPreferredSize(new Dimension(100, 25));
        panelUpload.setLayout(new GridBagLayout());
        panelUpload.add(jLabel4, new GridBagConstraints(0, 0, 5, 1, 0.0D, 0.0D, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(5, 10, 0, 10), 177, 0));
        panelUpload.add(jLabel8, new GridBagConstraints(0, 3, 1, 1, 0.0D, 0.0D, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(10, 10, 0, 5), 15, 5));
        panelUpload.add(jLabel7, new GridBagConstraints(0, 1, 1, 1, 0.0D, 0.0D, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(15, 10, 0, 5), -1000, 0));
        panelUpload.add(labelProxyHost, new GridBagConstraints(0, 5, 1, 1, 0.0D, 0.0D, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(10, 10, 0, 5), 27, 0));
        panelUpload.add(textProxyHost, new GridBagConstraints(1, 5, 1, 1, 0.5D, 0.0D, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(10, 5, 0, 10), 89, 3));
        panelUpload.add(useProxy, new GridBagConstraints(0, 4, 4, 1, 0.0D, 0.0D, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(20, 10, 0, 21), 208, 0));
        panelUpload.add(textURL, new GridBagConstraints(1, 1, 4, 1, 1.0D, 0.0D, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(15, 5, 0, 10), 1, 1));
        panelUpload.add(jLabel9, new GridBagConstraints(0, 2, 1, 1, 0.0D, 0.0D, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(10, 10, 0, 5), 0, 0));
        panelUpload.add(textParam, new GridBagConstraints(1, 2, 2, 1, 0.5D, 0.0D, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(10, 5, 0, 10), 134, 0));
        panelUpload.add(textProxyPort, new GridBagConstraints(4, 5, 1, 1, 0.5D, 0.0D, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(10, 5, 0, 10), 90, 4));
        panelUpload.add(labelProxyPort, new GridBagConstraints(3, 5, 1, 1, 0.0D, 0.0D, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(10, 5, 0, 5), 29, 0));
        panelUpload.add(buttonUpload, new GridBagConstraints(0, 8, 5, 1, 0.0D, 0.0D, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(20, 0, 10, 0), 50, 0));
        panelUpload.add(jLabel3, new GridBagConstraints(0, 6, 1, 1, 0.0D, 0.0D, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(15, 10, 0, 5), 19, 2));
        panelUpload.add(jLabel5, new GridBagConstraints(3, 2, 1, 1, 0.0D, 0.0D, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(10, 5, 0, 5), 15, 0));
        panelUpload.add(textFileName, new GridBagConstraints(4, 2, 1, 1, 0.5D, 0.0D, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(10, 5, 0, 10), 136, 0));
        panelUpload.add(textExtraParams, new GridBagConstraints(1, 3, 4, 1, 1.0D, 0.0D, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(15, 5, 0, 10), 388, 3));
        panelUpload.add(comboTarget, new GridBagConstraints(4, 6, 1, 1, 1.0D, 0.0D, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(15, 5, 0, 10), 63, 0));
        border1 = new EtchedBorder(EtchedBorder.RAISED, Color.white, new Color(178, 178, 178));
        setContentPane(panelMain);
        setJMenuBar(null);
        panelConfig.setLayout(gridBagLayout1);
        buttonCheckJTwain.setFont(new Font("Dialog", Font.PLAIN, 12));
        buttonCheckJTwain.setText("Check JTwain");
        buttonCheckJTwain.addActionListener(new UploadApplet_buttonCheckJTwain_actionAdapter(this));
        panelMain.setLayout(borderLayout1);
        labelStatus.setFont(new Font("Dialog", Font.BOLD, 12));
        labelStatus.setHorizontalAlignment(JLabel.CENTER);
        labelStatus.setText("Status: Unkown");
        buttonInstall.setFont(new Font("Dialog", Font.PLAIN, 12));
        buttonInstall.setPreferredSize(new Dimension(100, 25));
        buttonInstall.setBorderPainted(true);
        buttonInstall.setMnemonic('0');
        buttonInstall.setText("Install JTwain DLL");
        buttonInstall.addActionListener(new UploadApplet_buttonInstallJVM_actionAdapter(this));
        jLabel1.setFont(new Font("Dialog", Font.BOLD, 12));
        jLabel1.setHorizontalAlignment(JLabel.CENTER);
        jLabel1.setText("JTwain SDK");
        panelAbout.setLayout(gridBagLayout2);
        jLabel2.setHorizontalAlignment(JLabel.CENTER);
        jLabel2.setText("All rights reserved by Example Labs! Copyrights (c) 1998-2006");
        labelURL.setForeground(Color.blue);
        labelURL.setHorizontalAlignment(JLabel.CENTER);
        labelURL.setText("http://www.vendor.example/jtwain");
        labelURL.addMouseListener(new UploadApplet_labelURL_mouseAdapter(this));
        panelAcquire.setLayout(borderLayout2);
        buttonScan.setFont(new Font("Dialog", Font.PLAIN, 12));
        buttonScan.setText("Scan");
        buttonScan.addActionListener(new UploadApplet_buttonScan_actionAdapter(this));
        jLabel4.setFont(new Font("Dialog", Font.BOLD, 12));
        jLabel4.setHorizontalAlignment(JLabel.CENTER);
        jLabel4.setText("Upload the last acquired image to the destinated URL");
        useProxy.setText("Config Proxy?");
        useProxy.addActionListener(new UploadApplet_useProxy_actionAdapter(this));
        // The proxy label and field start disabled to match the unchecked box;
        // useProxy_actionPerformed toggles all four proxy controls together.
        labelProxyHost.setEnabled(false);
        labelProxyHost.setText("Proxy host:");
        jLabel7.setText("Target URL:");
        jLabel8.setText("Extra Params:");
        buttonUpload.setFont(new Font("Dialog", Font.PLAIN, 12));
        buttonUpload.setText("Upload");
        buttonUpload.addActionListener(new UploadApplet_buttonUpload_actionAdapter(this));
        jLabel9.setText("Parameter Name:");
        textURL.setText("");
        textParam.setText("");
        textProxyPort.setEnabled(false);
        textProxyPort.setText("");
        textProxyHost.setEnabled(false);
        textProxyHost.setText("");
        message.setForeground(new Color(0, 0, 155));
        message.setBorder(border1);
        message.setDoubleBuffered(false);
        // The log area is read-only, so text reaches it only through the log methods.
        message.setEditable(false);
        message.setTabSize(8);
        labelProxyPort.setEnabled(false);
        labelProxyPort.setText("Proxy port:");
        jLabel3.setText("URL to open:");
        jLabel5.setText("File  name:");
        textFileName.setText("");
        textExtraParams.setText("");
        textURLtoOpen.setText("");
        tabbedPane.add(panelConfig, "JTwain Configuration");
        panelMain.add(jScrollPane1, "Center");
        jScrollPane1.getViewport().add(message, null);
        // North holds the tabs and Center holds the log, so the log takes any extra height.
        // setSingleClick later replaces the North component.
        panelMain.add(tabbedPane, "North");
        panelConfig.add(labelStatus, new GridBagConstraints(0, 0, 1, 1, 1.0D, 0.0D, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(10, 10, 5, 10), -1000, 0));
        panelConfig.add(buttonCheckJTwain, new GridBagConstraints(0, 1, 1, 1, 1.0D, 0.0D, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(15, 0, 10, 0), 100, 0));
        panelConfig.add(buttonInstall, new GridBagConstraints(0, 4, 1, 1, 1.0D, 0.0D, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(10, 0, 30, 0), 100, 0));
        tabbedPane.add(panelAcquire, "Acquire Images");
        panelAcquire.add(imageScrollPane, "Center");
        imageScrollPane.getViewport().add(panelPainting, null);
        panelAcquire.add(jPanel1, "South");
        jPanel1.add(buttonScan, null);
        panelAbout.add(jLabel1, new GridBagConstraints(0, 0, 1, 1, 0.0D, 0.0D, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(5, 10, 20, 10), 43, 0));
        panelAbout.add(jLabel2, new GridBagConstraints(0, 1, 1, 1, 1.0D, 0.0D, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(10, 10, 10, 10), -1000, 0));
        panelAbout.add(labelURL, new GridBagConstraints(0, 2, 1, 1, 0.0D, 0.0D, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(0, 10, 10, 10), -1000, 0));
        tabbedPane.add(panelUpload, "Upload Image to Web Server");
        panelUpload.add(jLabel6, new GridBagConstraints(3, 6, 1, 1, 0.0D, 0.0D, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(15, 5, 0, 5), 12, 0));
        panelUpload.add(textURLtoOpen, new GridBagConstraints(1, 6, 1, 1, 1.0D, 0.0D, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(15, 5, 0, 10), 130, 0));
        tabbedPane.add(panelAbout, "About");
    }

    /**
     * Probes the native library by getting the SourceManager and reading the DLL version; success
     * also updates the status label. Catching Throwable rather than Exception also covers Error
     * subclasses, which a failed native load can raise. The finally closes the manager on both
     * paths, so the check leaves no manager open.
     */
    boolean hasJTwainDLL()
    {
        try
        {
            SourceManager sm = SourceManager.instance();
            labelStatus.setText((new StringBuilder("Found JTwain dll, version: ")).append(sm.getJTwainDLLVersion()).toString());
            return true;
        }
        catch(Throwable e)
        {
            log(e);
        }
        finally
        {
            SourceManager.closeSourceManager();
        }
        return false;
    }

    /**
     * Performs the same probe as hasJTwainDLL but uses foundOlder to tell the two failure points
     * apart. foundOlder stays false only when instance() itself threw. The return inside the try
     * still runs the finally, so on success the manager is closed and nothing further is logged.
     */
    void buttonCheckJTwain_actionPerformed(ActionEvent e)
    {
        boolean foundOlder = false;
        try
        {
            SourceManager sm = SourceManager.instance();
            foundOlder = true;
            labelStatus.setText((new StringBuilder("Found JTwain dll, version: ")).append(sm.getJTwainDLLVersion()).toString());
            return;
        }
        catch(Throwable e1)
        {
            log(e1);
        }
        finally
        {
            SourceManager.closeSourceManager();
        }
        // The manager loaded but the version query failed: an outdated DLL is present
        if(foundOlder)
        {
            log("An older version of JTwain DLL exists. ");
            log("You are strongly recommended to install the new version. ");
            labelStatus.setText("An older version of JTwain DLL is found. Upgrade please.");
        } else
        {
            labelStatus.setText("The JTwain DLL is NOT found.");
        }
        // Logged on both failure branches so the user can see the native search path that was
        // used.
        log((new StringBuilder("java.library.path=")).append(System.getProperty("java.library.path")).toString());
    }

    /**
     * Runs the applet in a plain frame with no applet stub, so init is never called. Handlers that
     * read parameters or the applet context throw when launched this way.
     */
    public static void main(String args[])
    {
        JFrame frame = new JFrame("Test");
        UploadApplet applet = new UploadApplet();
        frame.setContentPane(applet);
        frame.setSize(600, 500);
        frame.show();
    }

    void buttonUpload_actionPerformed(ActionEvent e)
    {
        // In single-click mode, one click checks the DLL, installs it if the check fails, and then
        // scans. If that scan fails, lastImageAcquiredPath keeps its earlier value, so either an
        // earlier image is used or the null check below stops the upload.
        if(isSingleClick)
        {
            if(!hasJTwainDLL())
                buttonInstallJVM_actionPerformed(null);
            buttonScan_actionPerformed(null);
        }
        if(lastImageAcquiredPath == null)
        {
            log("No images have been acquired yet!");
            return;
        }
        // The suggested name is the user name, a dash, the current milliseconds and .jpg, so user
        // name "user" at 12345 ms gives user-12345.jpg. Cancelling the dialog returns null, which
        // lands in the final else branch.
        String fileName = JOptionPane.showInputDialog(null, "Supply a readable file name for the image file", (new StringBuilder(String.valueOf(System.getProperty("user.name")))).append("-").append(System.currentTimeMillis()).append(".jpg").toString());
        if(fileName != null && fileName.trim().length() != 0)
        {
            Properties properties = new Properties();
            String extraParams = textExtraParams.getText();
            // Extra params are given as "name=value" pairs separated by ';'
            if(extraParams != null && extraParams.trim().length() != 0)
            {
                StringTokenizer st = new StringTokenizer(extraParams, ";");
                while(st.hasMoreTokens()) 
                {
                    String entry = st.nextToken();
                    if(entry == null || entry.trim().length() == 0)
                        continue;
                    // Text before the first '=' becomes the key and the rest becomes the value, so
                    // "id=7;x=1=2" gives id→7 and x→1=2. Tokens without '=' are dropped. Keys and
                    // values are not trimmed, and a repeated key keeps its last value.
                    int pos = entry.indexOf('=');
                    if(pos != -1)
                        properties.put(entry.substring(0, pos), entry.substring(pos + 1));
                }
            }
            // These checks run only after the file-name dialog, so an empty URL or parameter name
            // is reported after the user has answered it.
            String url = textURL.getText().trim();
            if(url.length() == 0)
            {
                log("Target URL is empty. Upload aborted.");
                return;
            }
            String parameter = textParam.getText().trim();
            if(parameter.length() == 0)
            {
                log("The parameter name is empty. Upload aborted.");
                return;
            }
            try
            {
                // With the proxy box checked, the port text must parse as an integer. A parse or
                // address error is caught below and logged, which aborts the upload. With the box
                // unchecked, the connection is direct.
                FileUploader uploader = new FileUploader(useProxy.isSelected() ? new Proxy(Proxy.Type.HTTP, new InetSocketAddress(textProxyHost.getText().trim(), Integer.parseInt(textProxyPort.getText().trim()))) : Proxy.NO_PROXY);
                uploader.upload(url, parameter, fileName, lastImageAcquiredPath, properties);
                log("File uploaded successfully. ");
                String openURL = textURLtoOpen.getText();
                // A cleared selection falls back to _self. Navigation happens only when the URL
                // field holds more than one character, so an empty field skips it.
                String target = comboTarget.getSelectedItem() == null ? "_self" : comboTarget.getSelectedItem().toString();
                if(openURL != null && openURL.length() > 1)
                    getAppletContext().showDocument(new URL(openURL), target);
            }
            catch(Exception ee)
            {
                log(ee);
            }
        } else
        {
            log("Empty file name supplied. Upload aborted.");
        }
    }

    /**
     * Picks a directory on java.library.path, downloads the DLL named by DLL_NAME from
     * DOWNLOAD_URL into it, and then reruns the check so the status label reflects the new file.
     * The path is split on ';', the Windows path separator.
     */
    void buttonInstallJVM_actionPerformed(ActionEvent e)
    {
        String libraryPath = System.getProperty("java.library.path");
        if(libraryPath == null || libraryPath.trim().length() == 0)
        {
            log("Failed to determine the library path.");
            return;
        }
        String systemDir = null;
        String firstEntry = null;
        // Look for the Windows system directory on the library path
        StringTokenizer st = new StringTokenizer(libraryPath, ";");
        // The first entry whose lowercase form, minus a trailing backslash, ends in
        // windows\system, winnt\system32 or windows\system32 wins. For example,
        // C:\WINDOWS\system32\ becomes c:\windows\system32 and matches, and the unmodified
        // original text is kept as systemDir.
        for(int i = 0; st.hasMoreTokens(); i++)
        {
            String original = st.nextToken();
            String entry = original;
            if(i == 0)
                firstEntry = original;
            if(entry.endsWith("\\"))
                entry = entry.substring(0, entry.length() - 1);
            entry = entry.toLowerCase();
            if(entry.endsWith("windows\\system"))
            {
                systemDir = original;
                break;
            }
            if(entry.endsWith("winnt\\system32"))
            {
                systemDir = original;
                break;
            }
            if(entry.endsWith("windows\\system32"))
            {
                systemDir = original;
                break;
            }
        }

        if(systemDir != null)
            log((new StringBuilder("Found system directory: ")).append(systemDir).toString());
        else
        {
            // When nothing matched, the first path entry is used. firstEntry remains null only
            // when the path contains nothing but ';' characters, and a null parent makes new File
            // resolve the name on its own.
            systemDir = firstEntry;
            log((new StringBuilder("Failed to find system directory. Using the first directory in the library path: ")).append(systemDir).toString());
        }
        if(getParameter(PARAM_DLL_NAME) == null)
        {
            log("Parameter DLL_NAME is not set!");
            return;
        }
        if(getParameter(PARAM_DOWNLOAD_URL) == null)
        {
            log("Parameter DOWNLOAD_URL is not set!");
            return;
        }
        String sourceURL = getParameter(PARAM_DOWNLOAD_URL);
        // Only the last component of DLL_NAME is kept, so a parameter of dir/x.dll is written as
        // x.dll in the chosen directory.
        File file = new File(systemDir, new File(getParameter(PARAM_DLL_NAME)).getName());
        log((new StringBuilder("Downloading from ")).append(sourceURL).append(" to ").append(file).toString());
        try
        {
            downloadFile(sourceURL, file);
            installedDLL = file.toString();
            log((new StringBuilder("The JTwain dll file has been successfully installed to ")).append(installedDLL).toString());
            // Rerunning the check loads the new file and updates the status label and log.
            buttonCheckJTwain_actionPerformed(null);
        }
        catch(FileNotFoundException fe)
        {
            // FileOutputStream reports a file it cannot open for writing as FileNotFoundException,
            // and the messages treat that case as the DLL being held by the running JRE. This
            // catch must precede the IOException catch because it is a subclass.
            log(fe);
            log("The existing dll file has been loaded and used by the JRE. ");
            log("To install a new one, restart the browser and do not click the CHECK JTWAIN button, directly click the INSTALL JTWAIN DLL button. ");
        }
        catch(IOException ioe)
        {
            log(ioe);
        }
        // Clears the byte-count progress text that downloadFile left in the browser status bar.
        showStatus("");
    }

    /**
     * Answering No to the overwrite prompt throws IOException, so the caller logs it and skips
     * installation. The connection is opened before the output file is created, so an unreachable
     * URL throws without truncating an existing file.
     */
    private void downloadFile(String sourceURL, File targetFile)
        throws IOException
    {
        if(targetFile.exists())
        {
            int choice = JOptionPane.showConfirmDialog(null, "A copy of the dll file already exists, overwrite it? ", "Confirmation", JOptionPane.YES_NO_OPTION);
            if(choice == JOptionPane.NO_OPTION)
            {
                throw new IOException("Overwriting disabled. File transfer aborted.");
            }
        }
        URL url = new URL(sourceURL);
        URLConnection connection = url.openConnection();
        InputStream inputStream = connection.getInputStream();
        showStatus("Connection opened, waiting for transer ...");
        log("Connection opened, waiting for transer ...");
        BufferedInputStream in = null;
        BufferedOutputStream out = null;
        int bufferLength = 8192;
        byte buffer[] = new byte[bufferLength];
        try
        {
            in = new BufferedInputStream(inputStream, buffer.length);
            out = new BufferedOutputStream(new FileOutputStream(targetFile), buffer.length);
            int total = 0;
            int bytesRead = 0;
            // Copies in chunks of up to 8192 bytes and shows the running total after each read;
            // reads of 8192 and then 1000 bytes show 9192 bytes transfered.
            while((bytesRead = in.read(buffer)) != -1) 
            {
                out.write(buffer, 0, bytesRead);
                total += bytesRead;
                showStatus((new StringBuilder(String.valueOf(total))).append(" bytes transfered.").toString());
            }
            log("File downloaded successfully.");
        }
        finally
        {
            // Closing the buffered wrappers also closes the connection stream and the file stream
            // beneath them.
            in.close();
            if(out != null)
                out.close();
        }
    }

    /**
     * Lets the user pick a TWAIN source; a null result means none was chosen, and the finally
     * still closes the manager. The MediaTracker wait lets the image finish loading before it is
     * displayed, and an interrupted wait is only logged. Any exception leaves
     * lastImageAcquiredPath unchanged, because it is assigned only after display.
     */
    void buttonScan_actionPerformed(ActionEvent e)
    {
        Source source;
        try
        {
            source = SourceManager.instance().selectSourceUI();
            if(source == null)
            {
                log("There is no source selected.");
                return;
            }
            source.open();
            Image image = source.acquireImage();
            MediaTracker tracker = new MediaTracker(this);
            tracker.addImage(image, 1);
            try
            {
                tracker.waitForAll();
            }
            catch(Exception ee)
            {
                log(ee);
            }
            source.close();
            panelPainting.setImage(image);
            // A fixed 300 by 300 preferred size keeps the scroll pane from growing with large
            // scans. revalidate makes Swing lay out the panel again after its image changes.
            imageScrollPane.setPreferredSize(new Dimension(300, 300));
            panelPainting.revalidate();
            lastImageAcquiredPath = source.saveLastAcquiredImageIntoTemporaryFile();
            log("Image acquired successfully.");
        }
        catch(Exception ex)
        {
            log(ex);
        }
        finally
        {
            SourceManager.closeSourceManager();
        }
    }

    /**
     * Mirrors the checkbox into the enabled state of both proxy labels and fields. The upload
     * handler reads useProxy.isSelected directly, so the disabled fields are simply not consulted.
     */
    void useProxy_actionPerformed(ActionEvent e)
    {
        boolean enabled = false;
        if(useProxy.isSelected())
            enabled = true;
        else
            enabled = false;
        labelProxyHost.setEnabled(enabled);
        labelProxyPort.setEnabled(enabled);
        textProxyHost.setEnabled(enabled);
        textProxyPort.setEnabled(enabled);
    }

    void labelURL_mouseClicked(MouseEvent e)
    {
        try
        {
            // Opens the label's own text as a URL in a new browser window. A malformed URL or a
            // missing applet context is logged.
            getAppletContext().showDocument(new URL(labelURL.getText()), "_blank");
        }
        catch(Exception ex)
        {
            log(ex);
        }
    }

    JTabbedPane tabbedPane;
    JPanel panelConfig;
    JPanel panelAcquire;
    JPanel panelUpload;
    JPanel panelAbout;
    JButton buttonCheckJTwain;
    JPanel panelMain;
    BorderLayout borderLayout1;
    JScrollPane jScrollPane1;
    /**
     * Holds the log that every handler writes to through the two log methods.
     */
    JTextArea message;
    JLabel labelStatus;
    JButton buttonInstall;
    GridBagLayout gridBagLayout1;
    JLabel jLabel1;
    JLabel jLabel2;
    JLabel labelURL;
    GridBagLayout gridBagLayout2;
    JScrollPane imageScrollPane;
    BorderLayout borderLayout2;
    Image lastAcquiredImage;
    /**
     * Shows the last scanned image, which buttonScan_actionPerformed sets.
     */
    ImageDisplayPanel panelPainting;
    JPanel jPanel1;
    JButton buttonScan;
    JLabel jLabel4;
    JCheckBox useProxy;
    JLabel labelProxyHost;
    JTextField textProxyHost;
    JTextField textProxyPort;
    JLabel jLabel7;
    JTextField textURL;
    JLabel jLabel8;
    JButton buttonUpload;
    JLabel jLabel9;
    JTextField textParam;
    Border border1;
    /**
     * Applet parameter names read by loadParams and the install handler.
     */
    static final String PARAM_DOWNLOAD_URL = "DOWNLOAD_URL";
    static final String PARAM_DLL_NAME = "DLL_NAME";
    static final String PARAM_UPLOAD_URL = "UPLOAD_URL";
    static final String PARAM_UPLOAD_PARAM_NAME = "UPLOAD_PARAM_NAME";
    static final String PARAM_UPLOAD_EXTRA_PARAMS = "UPLOAD_EXTRA_PARAMS";
    static final String PARAM_UPLOAD_OPEN_URL = "UPLOAD_OPEN_URL";
    static final String PARAM_UPLOAD_OPEN_TARGET = "UPLOAD_OPEN_TARGET";
    /**
     * Static, so the value is shared by every instance of this class in the same class loader; it
     * is set only after a successful download.
     */
    static String installedDLL;
    /**
     * Null until the first successful scan, and the upload handler aborts while it is null.
     */
    File lastImageAcquiredPath;
    JButton buttonSingleClick;
    /**
     * Set once by setSingleClick, and it makes the upload handler check, install and scan before
     * uploading.
     */
    boolean isSingleClick;
    /**
     * A shared text buffer that log(Throwable) clears and refills for each trace; printWriter
     * writes into it.
     */
    StringWriter stringWriter;
    PrintWriter printWriter;
    JLabel labelProxyPort;
    JLabel jLabel3;
    JLabel jLabel5;
    JTextField textFileName;
    JTextField textExtraParams;
    JTextField textURLtoOpen;
    JComboBox comboTarget;
    GridBagLayout gridBagLayout3;
    JLabel jLabel6;


}
