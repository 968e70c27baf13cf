/*
 * Builds a settings dialog whose widgets are filled from, and written back to, a Properties object
 * passed in by the caller. The constructor loads each widget from its stored key or a default, and
 * callers then read the live choices through the getters rather than from the properties. Picking
 * the tool executable saves the properties at once. The Close button hides the dialog, copies the
 * other choices into the properties and writes them to AtlasFrame.savePlace. Whenever a numeric
 * field's value changes, propertyChange clamps it into range.
 */
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.NumberFormat;
import java.util.Properties;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JFormattedTextField;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;

/**
 * Acts as its own listener: action events from the two buttons, item events from the convert
 * checkbox and value changes from the two formatted fields all come back to this object.
 */
public class OptionsDialog extends JDialog implements ActionListener, ItemListener, PropertyChangeListener 
{

	private static final long serialVersionUID = 8668228916639817663L;
	private JTextField        textTextToolPath;
	private JFormattedTextField textAlphaThresh;
	private JFormattedTextField textMaxSize;
	private NumberFormat      nfMaxSize;
	private JPanel            panelMain;
	private JPanel            panelAlphaThresh;
	private JPanel            panelPVRDir;
	private JPanel            panelDimensions;
	private JPanel            panelPVROptions;
	private JPanel            panelXMLFormat;
	private JButton           btnSelTextToolPath;
	private JButton           btnClose;
	private JRadioButton      btnPVR2bit;
	private JRadioButton      btnPVR4bit;
	private JRadioButton      btnNPOT;
	private JRadioButton      btnPOT;
	private JCheckBox         checkConvPVR;
	private JComboBox<String> comboXMLFormat;
	private ButtonGroup       buttonGroupPVR;
	/**
	 * Created in the constructor after addWidgets and reused by every click on the "..." button,
	 * so the chooser keeps the folder it last showed.
	 */
	private JFileChooser      fc         = null;
	/**
	 * The caller's own object is kept, not a copy, so changes made here are seen by whoever passed
	 * it in.
	 */
	private Properties        properties;
	
	/**
	 * These equal the combo box item indices, so the value from GetXMLFormat can be compared with
	 * them directly.
	 */
	public static final int XMLFORMAT_DEFAULT = 0;
	public static final int XMLFORMAT_COCOS2D = 1;

	//-----------------------------------------------------
	public OptionsDialog(Frame owner, Properties mainProperties) 
	{
		super(owner, "Options");

		this.properties    = mainProperties;
		// The sub-panels must exist before addWidgets, which adds widgets and borders to them;
		// panelMain, by contrast, is created inside addWidgets.
		this.panelDimensions = new JPanel();
		this.panelAlphaThresh = new JPanel();
		this.panelPVRDir = new JPanel();
		this.panelPVROptions = new JPanel();
		this.panelXMLFormat = new JPanel();
		
		addWidgets();
		// Runs after addWidgets because it reads checkConvPVR; the checkbox starts unselected, so
		// the 2-bit and 4-bit buttons start disabled.
		checkPVR();

		fc = new JFileChooser(".");
		// panelMain exists only once addWidgets has run, and pack then sizes the window to fit it.
		setContentPane(panelMain);
		pack();
		setVisible(false);
	}

	//-----------------------------------------------------
	private void addWidgets() 
	{
		String last;
		
		//-----------------------------------------------------
		btnPOT 				  = new JRadioButton("Power-of-two");
		btnNPOT 			  = new JRadioButton("Non power-of-two");
		ButtonGroup buttonGroupPOT = new ButtonGroup();
		buttonGroupPOT.add(btnPOT);
		buttonGroupPOT.add(btnNPOT);
		// An absent or empty TextureSizeType selects power-of-two and "NPOT" selects non
		// power-of-two; any other stored text leaves both buttons unselected.
		last               = properties.getProperty("TextureSizeType");
		if (last == null)
		{
			btnPOT.setSelected(true);
		}
		else
		{
			if (last.equals(""))
			{
				btnPOT.setSelected(true);
			}
			else
			{
				 if (last.equals("NPOT"))
				 {
					btnNPOT.setSelected(true);
				 }
			}
		}

		//-----------------------------------------------------
		JLabel    labelMaxSize = new JLabel();
		
		labelMaxSize.setText("Maximum size:");

		textMaxSize   = new JFormattedTextField(nfMaxSize);

		// MaxSize must hold a decimal integer, since the Integer constructor throws
		// NumberFormatException otherwise; 1024 is used when the key is absent.
		last           = properties.getProperty("MaxSize");
		if (last != null)
		{
			textMaxSize.setValue(new Integer(last));
		}
		else
		{
			textMaxSize.setValue(new Integer(1024));
		}
		textMaxSize.setColumns(5);
		labelMaxSize.setLabelFor(textMaxSize);
		
		// Registered after the initial value is set, so a stored value is not clamped while
		// loading; from here on every value change runs propertyChange.
		textMaxSize.addPropertyChangeListener("value", this);

		panelDimensions.setBorder(BorderFactory.createCompoundBorder(
				BorderFactory.createTitledBorder("Texture parameters"),
				BorderFactory.createEmptyBorder(5, 5, 5, 5)));
		panelDimensions.add(labelMaxSize);
		panelDimensions.add(textMaxSize);
		panelDimensions.add(btnPOT);
		panelDimensions.add(btnNPOT);

		//-----------------------------------------------------
		textAlphaThresh   = new JFormattedTextField(3);
		textAlphaThresh.setEnabled(true);
		textAlphaThresh.setToolTipText("Pixels below this threshold are considered transparent and will be trimmed");
		textAlphaThresh.setColumns(3);
		last               = properties.getProperty("lastAlphaThresh");
		if (last != null)
		{
			textAlphaThresh.setValue(new Integer(last));
		}
		else
		{
			textAlphaThresh.setValue(new Integer(2));
		}
		textAlphaThresh.addPropertyChangeListener("value", this);

		panelAlphaThresh.setBorder(BorderFactory.createCompoundBorder(
				BorderFactory.createTitledBorder("Alpha Threshold"),
				BorderFactory.createEmptyBorder(5, 5, 5, 5)));
		panelAlphaThresh.add(textAlphaThresh);
		
		//-----------------------------------------------------
		textTextToolPath   = new JTextField(40);
		// Disabled so the path can change only through the file chooser behind the "..." button.
		textTextToolPath.setEnabled(false);
		last                = properties.getProperty("TextToolPath");
		if (last != null)
		{
			textTextToolPath.setText(last);
		}

		btnSelTextToolPath = new JButton("...");
		btnSelTextToolPath.addActionListener(this);

		panelPVRDir.setBorder(BorderFactory.createCompoundBorder(
				BorderFactory.createTitledBorder("Location of PVRTexTool"),
				BorderFactory.createEmptyBorder(5, 5, 5, 5)));
		panelPVRDir.add(textTextToolPath);
		panelPVRDir.add(btnSelTextToolPath);

		//-----------------------------------------------------
		btnPVR2bit   = new JRadioButton("2 bit");
		btnPVR4bit    = new JRadioButton("4 Bit");
		buttonGroupPVR = new ButtonGroup();
		buttonGroupPVR.add(btnPVR2bit);
		buttonGroupPVR.add(btnPVR4bit);
		// PVRBits follows the same scheme: absent or empty means 2 bit, "4bit" means 4 bit, and
		// any other value selects neither button.
		last           = properties.getProperty("PVRBits");
		if (last == null)
		{
			btnPVR2bit.setSelected(true);
		}
		else
		{
			if (last.equals(""))
			{
				btnPVR2bit.setSelected(true);
			}
			else
			{
				if (last.equals("4bit"))
				{
					btnPVR4bit.setSelected(true);
				}
			}
		}

		//-----------------------------------------------------
		checkConvPVR   = new JCheckBox("Convert PVRs");
		// Item events keep the bit-depth buttons enabled only while this box is ticked.
		checkConvPVR.addItemListener(this);
		panelPVROptions.setBorder(BorderFactory.createCompoundBorder(
				BorderFactory.createTitledBorder("PVR Options"),
				BorderFactory.createEmptyBorder(5, 5, 5, 5)));
		panelPVROptions.add(checkConvPVR);
		panelPVROptions.add(btnPVR2bit);
		panelPVROptions.add(btnPVR4bit);

		//-----------------------------------------------------
		btnClose       = new JButton("Close");
		btnClose.addActionListener(this);

		//-----------------------------------------------------
		String[] values =
		{ "default", "Cocos2D plist" };
		comboXMLFormat  = new JComboBox<String>(values);
		last             = properties.getProperty("XMLFormat");
		// The default index is set first, so a missing key or any value other than "Cocos2D"
		// leaves "default" selected.
		comboXMLFormat.setSelectedIndex(XMLFORMAT_DEFAULT);
		if (last != null)
		{
			if (last.equals("Cocos2D"))
			{
				comboXMLFormat.setSelectedIndex(XMLFORMAT_COCOS2D);
			}
		}
		panelXMLFormat.setBorder(BorderFactory.createCompoundBorder(
				BorderFactory.createTitledBorder("XML Format"),
				BorderFactory.createEmptyBorder(5, 5, 5, 5)));
		panelXMLFormat.add(comboXMLFormat);
		
		//-----------------------------------------------------
		panelMain = new JPanel();
		panelMain.setLayout(new BoxLayout(panelMain, BoxLayout.PAGE_AXIS));
		panelMain.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
		panelMain.add(panelDimensions);
		panelMain.add(panelAlphaThresh);
		panelMain.add(panelPVRDir);
		panelMain.add(panelPVROptions);
		panelMain.add(panelXMLFormat);
		panelMain.add(btnClose);

	}

	//------------------------------------------------------------------------
	@Override
	public void actionPerformed(ActionEvent event) 
	{
		// Each event has one source, so at most one of these two branches runs.
		if (event.getSource() == btnSelTextToolPath) 
		{
			fc.setFileSelectionMode(JFileChooser.FILES_ONLY);
			fc.setDialogType(JFileChooser.OPEN_DIALOG);
			fc.setDialogTitle("Select PVRTexTool exectuable");
			// The current path seeds the chooser only when it names an existing file.
			File file = new File(textTextToolPath.getText());
			if (file.isFile()) {
				fc.setSelectedFile(file);
			}
			
			int returnVal = fc.showOpenDialog(this);
			// Cancel or a chooser error leaves the path and the properties unchanged.
			if (returnVal != JFileChooser.APPROVE_OPTION) 
			{
				return;
			}
			file      = fc.getSelectedFile();
			String strDir = file.getPath();
			textTextToolPath.setText(strDir);
			// The tool path is saved straight away instead of waiting for Close.
			properties.setProperty("TextToolPath", strDir);
			try (FileOutputStream fileOutput = new FileOutputStream(AtlasFrame.savePlace))
			{
				properties.store(fileOutput, null);
			} 
			catch (IOException ex) 
			{
				System.out.println("error: " + ex.toString());
			}
		}
		
		if (event.getSource() == btnClose) 
		{
			setVisible(false);
			//--------------------------------
			properties.setProperty("lastAlphaThresh", textAlphaThresh.getText());
			properties.setProperty("MaxSize", textMaxSize.getText());
			// Encodes the radio choice in the form the constructor reads: empty for power-of-two,
			// "NPOT" otherwise.
			if (btnPOT.isSelected())
			{
				properties.setProperty("TextureSizeType", "");
			}
			else
			{
				properties.setProperty("TextureSizeType", "NPOT");
			}
			if (btnPVR2bit.isSelected())
			{
				properties.setProperty("PVRBits", "");
			}
			else
			{
				properties.setProperty("PVRBits", "4bit");
			}
			// Each store rewrites the whole file with every property held at that moment; the XML
			// format reaches the file only through the store after it is set.
			try (FileOutputStream fileOutput = new FileOutputStream(AtlasFrame.savePlace))
			{
				properties.store(fileOutput, null);
			} 
			catch (IOException ex) 
			{
				System.out.println("error: " + ex.toString());
			}
			if (comboXMLFormat.getSelectedIndex() == XMLFORMAT_DEFAULT)
			{
				properties.setProperty("XMLFormat", "default");
			}
			else
			{
				properties.setProperty("XMLFormat", "Cocos2D");
			}
			try (FileOutputStream fileOutput = new FileOutputStream(AtlasFrame.savePlace))
			{
				properties.store(fileOutput, null);
			} 
			catch (IOException ex) 
			{
				System.out.println("error: " + ex.toString());
			}
		}
	}	
	//--------------------------------
	public String getTextToolPath() 
	{
		// These getters read the live widget state, so they reflect the user's choices even before
		// Close is pressed.
		return(textTextToolPath.getText());
	}
	//--------------------------------
	public boolean isPVR4Bit() 
	{
		return(btnPVR4bit.isSelected());
	}
	//--------------------------------
	public boolean isPOT() 
	{
		return(btnPOT.isSelected());
	}
	//--------------------------------
	public int getAlphaThresh() 
	{
		// Reads the field's value rather than its text, so it gives the clamped number.
		return(((Number)textAlphaThresh.getValue()).intValue());
	}
	//--------------------------------
	public boolean convPVR() 
	{
		return(checkConvPVR.isSelected());
	}

	//------------------------------------------------------------------------
	private void checkPVR() 
	{
		btnPVR2bit.setEnabled(checkConvPVR.isSelected());
		btnPVR4bit.setEnabled(checkConvPVR.isSelected());
	}
	//------------------------------------------------------------------------
	@Override
	public void itemStateChanged(ItemEvent ie) 
	{
		checkPVR();
	}

	//------------------------------------------------------------------------
	@Override
	public void propertyChange(PropertyChangeEvent e) {
		// Setting a clamped value fires another value change that re-enters this method, which
		// then finds the value in range and stops. For example, 5000 in the size field becomes
		// 4096 and 100 becomes 512.
		Object source = e.getSource();
		if (source == textMaxSize) 
		{
			int value = ((Number)textMaxSize.getValue()).intValue();
			if (value < 512) 
			{
				textMaxSize.setValue(new Integer(512));
			}
			else
			{
				if (value > 4096) 
				{
					textMaxSize.setValue(new Integer(4096));
				}
			}
		}
		else
		{
			if (source == textAlphaThresh) 
			{
				// The alpha threshold is kept within 0 to 128; for example, 200 becomes 128 and -5
				// becomes 0.
				int value = ((Number)textAlphaThresh.getValue()).intValue();
				if (value < 0) 
				{
					textAlphaThresh.setValue(new Integer(0));
				}
				else
				{
					if (value > 128) 
					{
						textAlphaThresh.setValue(new Integer(128));
					}
				}
			}
		}
	}
	//------------------------------------------------------------------------
	public int getMaxSize() 
	{
		return(((Number)textMaxSize.getValue()).intValue());
	}
	//------------------------------------------------------------------------
	public int GetXMLFormat()
	{
		// The index equals XMLFORMAT_DEFAULT or XMLFORMAT_COCOS2D, because the combo box holds
		// exactly those two items.
		return(comboXMLFormat.getSelectedIndex());
	}
	//------------------------------------------------------------------------
}
