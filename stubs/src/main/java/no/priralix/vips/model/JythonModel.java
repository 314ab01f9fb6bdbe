/*
 * Stand-in for the model host's library, which is not available here: only the members that the
 * model plug-ins call.
 */
package no.priralix.vips.model;

import org.python.core.PyObject;
import org.python.util.PythonInterpreter;

/**
 * Base of a model written in Python and run by Jython.
 */
public abstract class JythonModel {

    /**
     * Imports the module from the class path, creates an object of the named class and returns it
     * as a Model. Whatever other Java interfaces the Python class implements stay reachable by a cast.
     */
    protected Model getPythonModel(String moduleName, String className) {
        PythonInterpreter interpreter = new PythonInterpreter();
        interpreter.getSystemState().setClassLoader(getClass().getClassLoader());
        interpreter.exec("from " + moduleName + " import " + className);
        PyObject pythonClass = interpreter.get(className);
        return (Model) pythonClass.__call__().__tojava__(Model.class);
    }
}
