import java.awt.Component;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.IOException;
import java.net.URL;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JEditorPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ScrollPaneConstants;

public class AboutDialog extends JDialog implements ActionListener
{
	private static final long serialVersionUID = 8668228916639817663L;

	private JEditorPane textCopyRight;
	private JPanel panelMain;
	private JButton btnClose;
	
	JPanel panelCopyRight;

	public AboutDialog(Frame owner) 
	{		
		// Create and set up the window.
		super(owner, "About");               
				
		addWidgets();

		setContentPane(panelMain);
		
        //Display the window.
        pack();
        // Packing while hidden sizes the dialog ahead of time, so the owner can position it with
        // setLocationRelativeTo before showing it.
        setVisible(false);
		
	}
	
	private void addWidgets()
	{
		textCopyRight = new JEditorPane();
	    textCopyRight.setEditable(false);
	    
	    // The lookup is relative to AtlasFrame's class, not this dialog's. A missing resource or a
	    // failed read only prints to stderr and leaves the pane empty, so the dialog still opens.
	    URL url = AtlasFrame.class.getResource("copyright.html");
	    
	    if (url != null)
		{
			try 
			{
				textCopyRight.setPage(url);
			} 
			catch (IOException e) 
			{
				System.err.println("Attempted to read a bad URL: " + url);
			}
		}
		else 
		{
			System.err.println("Couldn't find file: copyright.html");
		}

		// Put the editor pane in a scroll pane.
		JScrollPane editorScrollPane = new JScrollPane(textCopyRight);
		editorScrollPane.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS);
		// A fixed preferred size of 400x245 keeps the dialog small whatever the page length; the
		// always-on vertical bar scrolls the rest.
		editorScrollPane.setPreferredSize(new Dimension(400, 245));
		editorScrollPane.setMinimumSize(new Dimension(10, 10));	
		
		panelCopyRight = new JPanel();
		panelCopyRight.setBorder(BorderFactory.createEmptyBorder());
		panelCopyRight.add(editorScrollPane);
		
		btnClose = new JButton("Close");
		btnClose.addActionListener(this);
		btnClose.setAlignmentX(Component.CENTER_ALIGNMENT);
		
		panelMain = new JPanel();
		panelMain.setLayout(new BoxLayout(panelMain, javax.swing.BoxLayout.PAGE_AXIS));
		panelMain.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
				
		panelMain.add(panelCopyRight);
		panelMain.add(btnClose);
	}
	
	
	public void actionPerformed(ActionEvent event)
	{
		// Only the Close button is registered with this listener; hiding instead of disposing
		// keeps the dialog ready for the next show.
		if (event.getSource() == btnClose)
		{
			setVisible(false);
		}
	}
}
