// Stand-in for the engine's script runner: ECMAScript on Rhino, one scope per viewport.
package ice.storm;

import java.util.Hashtable;

import org.mozilla.javascript.BaseFunction;
import org.mozilla.javascript.Context;
import org.mozilla.javascript.RhinoException;
import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.ScriptableObject;

public class Scripter {
	private StormBase storm;
	private Hashtable scopes = new Hashtable();

	Scripter(StormBase storm) {
		this.storm = storm;
	}

	/** Runs the source in the viewport's scope: its result as a string, or the error's message. */
	public Object eval(Viewport vp, String source, String sourceName, int line) {
		Context cx = Context.enter();
		try {
			Scriptable scope = (Scriptable)scopes.get(vp);
			if (scope == null) {
				scope = cx.initStandardObjects();
				String[] names = { "alert", "confirm", "prompt" };
				for (int i = 0; i < names.length; i++) {
					ScriptableObject.putProperty(scope, names[i], new Dialog(vp, i));
				}
				scopes.put(vp, scope);
			}
			return Context.toString(cx.evaluateString(scope, source, sourceName, line, null));
		} catch (RhinoException e) {
			return e.getMessage();
		} finally {
			Context.exit();
		}
	}

	/** alert(msg), confirm(msg) and prompt(msg, default) through the storm's ScripterCallback. */
	class Dialog extends BaseFunction {
		private Viewport vp;
		private int kind;

		Dialog(Viewport vp, int kind) {
			this.vp = vp;
			this.kind = kind;
		}

		public Object call(Context cx, Scriptable scope, Scriptable thisObj, Object[] args) {
			String msg = args.length > 0 ? Context.toString(args[0]) : "";
			ScripterCallback cb = storm.getScripterCallback();
			if (kind == 0) {
				cb.scriptAlert(vp, msg);
				return Context.getUndefinedValue();
			}
			if (kind == 1) {
				return Boolean.valueOf(cb.scriptConfirm(vp, msg));
			}
			return cb.scriptPrompt(vp, msg, args.length > 1 ? Context.toString(args[1]) : "");
		}
	}
}
