/*
 * A JUnit runner that hands BlockJUnit4ClassRunner a copy of the test class loaded by
 * MicroEmulator's MIDlet class loader instead of the application loader. The emulator itself is
 * configured once per JVM, guarded by the static started flag and the synchronized load. Every
 * test class then gets its own loader, which the resource loader is also pointed at.
 */
package unnamed;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.jar.Manifest;

import org.hamcrest.Matcher;
import org.junit.Test;
import org.junit.runners.BlockJUnit4ClassRunner;
import org.microemu.Injected;
import org.microemu.MIDletBridge;
import org.microemu.app.Common;
import org.microemu.app.Headless;
import org.microemu.app.classloader.MIDletClassLoader;
import org.microemu.app.classloader.MIDletClassLoaderConfig;
import org.microemu.app.util.DeviceEntry;
import org.microemu.app.util.MIDletResourceLoader;
import org.microemu.app.util.MIDletThread;
import org.microemu.app.util.MIDletTimer;
import org.microemu.app.util.MIDletTimerTask;
import org.microemu.device.j2se.J2SEDevice;

/**
 * Runs a test class inside MicroEmulator, headless, at 240x320 with the game's JAD: the class and the game are
 * loaded by a new MIDlet class loader of the emulator (as it loads a MIDlet, with its rewriting of resource
 * loading), so every test class starts from fresh game statics.
 */
public class Emulator extends BlockJUnit4ClassRunner {
	private static boolean started;

	public Emulator(Class<?> test) throws Exception {
		super(load(test));
	}

	private static synchronized Class<?> load(Class<?> test) throws Exception {
		if (!started) {
			Headless headless = new Headless();
			// Headless keeps its Common instance in a private field, reached here by reflection.
			Field f = Headless.class.getDeclaredField("emulator");
			f.setAccessible(true);
			Common emulator = (Common) f.get(headless);
			emulator.initParams(new ArrayList(Arrays.asList("--rms", "memory", "--resizableDevice", "240", "320")),
					new DeviceEntry("Default device", null, "org/microemu/device/default/device.xml", true, false), J2SEDevice.class);
			f = Common.class.getDeclaredField("jad");
			f.setAccessible(true);
			InputStream jad = new FileInputStream("src/main/jad/BeldeVel.jad");
			((Manifest) f.get(emulator)).read(jad);
			jad.close();
			started = true;
		}
		MIDletClassLoaderConfig config = new MIDletClassLoaderConfig();
		config.setDelegationType("delegating");
		MIDletClassLoader loader = new MIDletClassLoader(Emulator.class.getClassLoader());
		loader.configure(config, true);
		// These emulator classes are excluded from the loader's class rewriting.
		Class[] shared = { Injected.class, MIDletThread.class, MIDletTimer.class, MIDletTimerTask.class, MIDletBridge.class };
		for (int i = 0; i < shared.length; i++) loader.disableClassPreporcessing(shared[i]);
		// JUnit stays the runner's own
		for (Class c : new Class[] { Test.class, Matcher.class }) {
			// Every class in the jars that hold JUnit's Test and Hamcrest's Matcher is excluded by
			// name, e.g. entry org/junit/Test.class becomes org.junit.Test.
			JarFile jar = new JarFile(new File(c.getProtectionDomain().getCodeSource().getLocation().toURI()));
			for (Enumeration e = jar.entries(); e.hasMoreElements(); ) {
				String name = ((JarEntry) e.nextElement()).getName();
				if (name.endsWith(".class")) loader.disableClassPreporcessing(name.substring(0, name.length() - 6).replace('/', '.'));
			}
			jar.close();
		}
		// The game's and the tests' class locations are added so this loader defines those classes
		// itself rather than reusing the runner's copies.
		loader.addURL(GameObject.class.getProtectionDomain().getCodeSource().getLocation());
		loader.addURL(Emulator.class.getProtectionDomain().getCodeSource().getLocation());
		// Resources the game opens from here on resolve through the newest loader.
		MIDletResourceLoader.classLoader = loader;
		// The class returned is the loader's own copy, distinct from the one passed in, and it is
		// what the runner instantiates and runs.
		return loader.loadClass(test.getName());
	}
}
