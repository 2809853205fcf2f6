/*
 * Hands JUnit a copy of each test class loaded through the emulator's MIDlet class loader, not the
 * copy the runner was given. The first load starts the headless device and builds that loader, and
 * later test classes reuse it. load is synchronized, so two runners can't both build it.
 */
import org.junit.runners.BlockJUnit4ClassRunner;
import org.junit.runners.model.InitializationError;
import org.microemu.app.Headless;
import org.microemu.app.classloader.MIDletClassLoader;
import org.microemu.app.classloader.MIDletClassLoaderConfig;
import org.microemu.app.util.MIDletResourceLoader;

/**
 * Runs a test class inside MicroEmulator's headless device: the class and the game's classes are
 * loaded as the emulator loads a MIDlet, so resources and the MIDP API work as on a phone, while
 * JUnit and the emulator come from the runner's own loader. All test classes share one loader.
 */
public class EmulatorRunner extends BlockJUnit4ClassRunner {
	private static MIDletClassLoader loader;

	public EmulatorRunner(Class testClass) throws InitializationError {
		super(load(testClass));
	}

	private static synchronized Class load(Class testClass) throws InitializationError {
		try {
			if (loader == null) {
				// Selects in-memory record stores, so stores the MIDlet writes start empty in each
				// JVM.
				Headless.main(new String[] {"--rms", "memory"});
				MIDletClassLoaderConfig config = new MIDletClassLoaderConfig();
				config.addAppClassPath("target/classes");
				config.addAppClassPath("target/test-classes");
				loader = new MIDletClassLoader(EmulatorRunner.class.getClassLoader()) {
					protected synchronized Class loadClass(String name, boolean resolve) throws ClassNotFoundException {
						// Parent-first for JUnit, Hamcrest and the emulator. A second copy of
						// org.junit.Test would be a different class, so the runner would find no
						// test methods, and the emulator's static state must be the one Headless
						// started.
						if (name.startsWith("junit.") || name.startsWith("org.junit.") || name.startsWith("org.hamcrest.") || name.startsWith("org.microemu."))
							return getParent().loadClass(name);
						return super.loadClass(name, resolve);
					}
				};
				loader.configure(config, true);
				// Resource lookups made by the emulator go through the same loader, so the game's
				// packaged files are found.
				MIDletResourceLoader.classLoader = loader;
			}
			return loader.loadClass(testClass.getName());
		} catch (Exception e) {
			// Any failure is reported as the test class failing to initialize.
			throw new InitializationError(e);
		}
	}
}
