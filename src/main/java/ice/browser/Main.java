/*
 * Starts the browser from the command line. A first pass over the arguments reads the toolkit,
 * window size, compatibility mode, security and help options. The security manager, URL stream
 * handlers and emulation property are then set up before the StormBase is created. A second pass
 * loads -m: modules, and a viewport/scripter callback class is picked by toolkit name. A last pass
 * attaches one parse-tree printer and renders each non-option argument into its own top-level
 * viewport.
 */
package ice.browser;

import ice.debug.Debug;
import ice.setup.storage.DirectoryStorage;
import ice.storm.StormBase;
import ice.util.Defs;
import ice.util.net.URLStreamHandlerFactory;
import ice.util.security.SecurityKit;

import java.io.File;
import java.net.URL;
import java.util.Vector;

/**
 * Code to render contents based on command-line arguments.
 */
public class Main {

    static final String HOME_URL = "http://www.examplevendor.example/";

    static final String helpMsg = "\n    ICEbrowser supports several options which might be useful.\n\n    This list summarises a few of those options:\n\n--help    prints this help\n-p        prints the DOM tree to ice_output.txt in current directory\n-t:XXX    names toolkit to use.  Default is awt, another option is swing\n-nosm     specifies that there should be no security manager\n-hNUM     specifies height of window\n-wNUM     specifies width of window\n-c:XXX    names compatibility mode.  Default is icebrowser. Other options are\n          'ie' for Internet Explorer 5, and 'ns6' for Netscape 6.";

    /**
     * If a -w or -h value fails to parse, the default stays in force because the parse exception
     * is ignored, so -wabc leaves 600; MyCallback_swing reads these values when it sizes its
     * frame.
     */
    static int reqWidth = 600;
    static int reqHeight = 600;

    static Vector modules = new Vector();

    public static final void main(String[] args) {

	String emulation = "ib";

	String toolkitName = "awt";
        boolean installSM = true;

	// Only options that need nothing built yet are read here, while -m: and -p wait for later
	// passes; --help prints the usage and returns before anything is set up.
	for (int i=0 ; i<args.length ; i++) {
	    if (args[i].startsWith("-t:")) {
		toolkitName = args[i].substring(3);
	    } else if(args[i].startsWith("-w")) {
		try{
		    reqWidth = Integer.parseInt(args[i].substring(2));
		}catch(Exception e){        
        }
	    } else if(args[i].startsWith("-h")) {
		try{
		    reqHeight = Integer.parseInt(args[i].substring(2));
		}catch(Exception e){
        }
	    } else if (args[i].startsWith("-c:")) {
		emulation = args[i].substring(3);
	    } else if (args[i].equals("-nosm")) {
		installSM = false;
	    } else if (args[i].equals("--help")) {
		System.out.println(helpMsg);
		return;
	    }
	}

        // A security manager is installed only when -nosm was not given and Java 2 security is not
        // already in use.
        if (installSM && (! SecurityKit.usesJava2Security())) {
	    // Activate a basic security manager.
	    SecurityKit.installDefaultSecurityManager();
	}

	// Register a stream handler factory
	ice.util.net.URLStreamHandlerFactory sfactory =
	    new ice.util.net.URLStreamHandlerFactory();
	// Remove existing http and https handlers
	URLStreamHandlerFactory.removeStreamHandler("http");
	URLStreamHandlerFactory.removeStreamHandler("https");
	// The JVM accepts a URL stream handler factory only once, and a second call in the same
	// process throws an Error.
	URL.setURLStreamHandlerFactory(sfactory);


	if (emulation != null) {
	    Defs.setProperty("ice.browser.emulation", emulation);
	}

	final StormBase ib = new StormBase();

	DirectoryStorage setupStorage = DirectoryStorage.inHomeDir("ExampleVendor/GenericRI");

	// Add the modules listed by -m:XXX
	for (int i=0 ; i<args.length ; i++) {
	    // Each -m:Name loads class ice.browser.Name, which must implement IBModule and have a
	    // no-argument constructor; any failure is logged, that module is skipped and startup goes
	    // on.
	    if (args[i].startsWith("-m:")) {
		String modname = args[i].substring(3);
		try {
		    String clname = "ice.browser." +
			modname;
		    Class modcl = Class.forName(clname);
		    final IBModule mmod = (IBModule)modcl.newInstance();
		    mmod.initModule(ib, setupStorage);
		    modules.addElement(mmod);
		} catch (Exception e) {
		    if (Debug.trace)
			Debug.trace("Could not load module \"" + modname + "\"");	
		    if (Debug.ex)
			Debug.ex(e);
		}
	    }
	}

	if (Defs.sysPropertyBoolean("ice.browser.http.detour", false)) {
	    Detour.getInstance(ib);
	}

        // Print parse tree if requested.
        final String parseTreeOutput = Defs.sysProperty("ice.browser.parseTreeOutput");

	// Listener for visited links
	ib.addPropertyChangeListener(new VisitedLinks(), null);

	ib.setComponentToolkitName(toolkitName);
	// The callback class is found by name, so -t:swing loads MyCallback_swing; it serves as both
	// viewport and scripter callback, and if it cannot be created the method returns without
	// rendering anything.
	try {
	    Class mcl = Class.forName
		("ice.browser.MyCallback_" + toolkitName);
	    CallbackImplBase cb = (CallbackImplBase)mcl.newInstance();
	    ib.setViewportCallback(cb);
	    ib.setScripterCallback(cb);
	} catch (Exception e) {
        if (Debug.ex) Debug.ex(e);
	    if (Debug.trace)
		Debug.trace("Could not run browser for toolkit \"" + toolkitName + "\"");
	    return;
	}
	    

	int topLevel = 0;
	boolean printing = false;
        // The printing flag keeps it to a single ParseTreePrinter, whether a -p argument or the
        // parseTreeOutput property asked for it; the check runs inside this loop, so it only
        // happens when there is at least one argument.
        for (int i=0 ; i<args.length ; i++) {
            // Print parse tree if requested
            if ((args[i].startsWith("-p") || parseTreeOutput != null) && !printing) {
                printing = true;
                try {
                    ib.addPropertyChangeListener(new ParseTreePrinter(parseTreeOutput), null);
                } catch (Exception e) {}
            }

	    if (! args[i].startsWith("-")) {
		String url = args[i];
		File fn = new File(url);
		if (fn.exists()) {
		    // Convert filename to URL
		    try {
			String abpath = fn.getAbsolutePath();
			if (File.separatorChar == '\\') {
			    url = "file://localhost/" + abpath.replace('\\', '/');
			} else {
			    url = "file://localhost" + abpath;
			}
		    } catch (RuntimeException re) {
                // Fall back to the name as given.
		    }
		} else {
		    if (url.indexOf(":") < 0) {
			url = "http://" + url; // Handle http short form.
		    }
		}
		// Each page gets its own top-level viewport, named icemain0, icemain1 and so on.
		ib.renderContent(url, null, "icemain" + topLevel++);
	    }
	}
	if (topLevel == 0) {
	    ib.renderContent(HOME_URL, null, "icemain0");
	}
    }


    /**
     * Disposes the browser and exits the VM.
     */
    static void exit(StormBase ib) {
	// Disposal must come first, since System.exit ends the VM and nothing after it runs.
	ib.dispose();

	System.exit(0);
    }
    
}
