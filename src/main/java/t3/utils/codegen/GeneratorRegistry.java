/*
 * Maps generator names to their classes and hands out fresh instances. The static block creates
 * one of each built-in generator so that its register call records getName() with its class;
 * lookups then instantiate the class through its no-argument constructor, so callers never share
 * generator state such as buffered output. A name registered twice keeps its first position but
 * points at the later class.
 */
package t3.utils.codegen;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.stream.Collectors;

import org.pmw.tinylog.Logger;

import t3.utils.codegen.bson.BsonGenerator;
import t3.utils.codegen.csharp.CSharpGenerator;
import t3.utils.codegen.java.JavaGenerator;
import t3.utils.codegen.literals.LiteralGenerator;
import t3.utils.codegen.node.NodeGenerator;
import utils.php.mongodb.PhpGenerator;
import t3.utils.codegen.python.PythonGenerator;
import t3.utils.codegen.ruby.RubyGenerator;
import t3.utils.shell.generator.MongoShellGenerator;

/*************************************************************************************
 * Use this class to find a CodeGenerator with a specific name. Also use it to add
 * a CodeGenerator to the collection available through this factory.
 */
public class GeneratorRegistry {

    /**
     * Insertion order is kept, so getAllGenerators lists generators in the order they were
     * registered.
     */
    private static HashMap generatorClasses = new LinkedHashMap();

    static {
        new MongoShellGenerator().register();
        new LiteralGenerator().register();
        new JavaGenerator().register();
        new CSharpGenerator().register();
        new NodeGenerator().register();
        new BsonGenerator().register();
        new PythonGenerator().register();
        new PhpGenerator().register();
        new RubyGenerator().register();
    }

    public static Iterable getAllGenerators() {
        // Builds a new list of new instances on every call, dropping classes that failed to
        // instantiate.
        return (Iterable) generatorClasses.values().stream().map(generatorClass -> instantiate((Class) generatorClass))
                .filter(generator -> generator != null).collect(Collectors.toList());
    }

    /** Same as {@link #getAllGenerators()}. */
    public static Iterable<CodeGenerator> getGenerators() {
        return (Iterable<CodeGenerator>) getAllGenerators();
    }

    /** Same as {@link #getGenerator(String)}. */
    public static CodeGenerator findGenerator(String name) {
        return getGenerator(name);
    }

    public static CodeGenerator getGenerator(String name) {
        // Returns null for an unknown name as well as for a failed instantiation.
        return instantiate((Class) generatorClasses.get(name));
    }

    private static CodeGenerator instantiate(Class generatorClass) {
        if (generatorClass == null) {
            return null;
        }
        CodeGenerator generator = null;
        try {
            // Needs an accessible no-argument constructor; failures are logged as warnings and
            // yield null.
            generator = (CodeGenerator) generatorClass.newInstance();
        } catch (InstantiationException | IllegalAccessException e) {
            Logger.warn(e.getMessage());
        }
        return generator;
    }

    static void register(CodeGenerator generator) {
        generatorClasses.put(generator.getName(), generator.getClass());
    }

}
