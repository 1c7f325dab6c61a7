// Part of the stand-in server: the Robolectric runner that keeps one server per test JVM.
package standin;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;

/**
 * Part of the stand-in server (StandIn): Robolectric's runner, except that the stand-in's classes
 * stay out of the sandbox's class loader. Otherwise each sandbox (and a plain JUnit test beside
 * them) would load its own copy of StandIn and start a second server on the same ports; so a test
 * that starts the stand-in runs with @RunWith(StandInRunner.class).
 */
public class StandInRunner extends RobolectricTestRunner {
	public StandInRunner(Class<?> testClass) throws InitializationError {
		super(testClass);
	}

	@Override
	protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
		return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method)).doNotAcquirePackage("standin.").build();
	}
}
