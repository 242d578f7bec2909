/*
 * Runs a simple ECMAScript console: parse copies a script's text into the input area, and each
 * button press evaluates that text with the storm's scripter and appends the result to the output
 * area. createComponent must run before parse, because parse appends to the input area.
 */
package ice.pilots.es;

import ice.debug.Debug;
import ice.storm.ContentLoader;
import ice.storm.Pilot;
import ice.storm.Scripter;

import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Component;
import java.awt.Panel;
import java.awt.TextArea;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.URL;

public class ThePilot extends Pilot implements ActionListener {

    private Panel panel;
    private TextArea input;
    private TextArea output;
    private Button evaluateButton;
    
    public Component createComponent() {
	panel = new Panel();
	panel.setLayout(new BorderLayout(0, 0));
	input = new TextArea(30, 40);
	panel.add(input, "Center");
	output = new TextArea("Output" + "\n", 5, 40);
	panel.add(output, "North");
	evaluateButton = new Button("--- Evaluate ---");
	evaluateButton.addActionListener(this);
	panel.add(evaluateButton, "South");
	return panel;
    }
    
    public void parse(ContentLoader loader) {
	try {
	    URL url = loader.getURL();
            String urlstr = url.toExternalForm();
            firePropertyChange("location", null, urlstr);
	    BufferedReader reader = new BufferedReader(new InputStreamReader(url.openStream()));
            int loaded = 0;
	    for(String line = reader.readLine(); line != null; line = reader.readLine()) {
	        input.append(line + "\n");
                loaded += line.length();
                // The value is "url loaded -1", where -1 leaves the total open; loaded counts
                // characters per line, not counting line breaks.
                firePropertyChange("contentLoadingProgress", null, urlstr + " " + loaded + " -1"); 
            }
	    reader.close();
            
            // Repeating the count as the total marks loading as finished.
            firePropertyChange("contentLoadingProgress", null, urlstr + " " + loaded + " " + loaded);
	} catch(Exception e) {
	    if(Debug.ex)
                Debug.ex(e);
	}
    }
    
    public void actionPerformed(ActionEvent e) {
	Scripter s = getStorm().getScripter("ECMAScript");
	if(s != null) {
	    // The whole input text is evaluated on each press, not just new lines. With no scripter or
	    // a null result, the output is left unchanged.
	    Object result = s.eval(getPilotViewport(), input.getText(), "<ecmascript console>",0);
	    if(result != null)
		output.append(result.toString() + "\n");
	}
    }
}
