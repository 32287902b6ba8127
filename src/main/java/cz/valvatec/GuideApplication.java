/*
 * Keeps the application object in a static AtomicReference, set in the constructor, for
 * getInstance, and adds GuideModule to RoboGuice's modules.
 */
package cz.valvatec;

import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import com.google.inject.Module;

import roboguice.application.RoboApplication;

public class GuideApplication extends RoboApplication {

  private static final AtomicReference<GuideApplication> instanceRef = new AtomicReference<GuideApplication>();

  public GuideApplication() {
    instanceRef.set(this);
  }

  protected void addApplicationModules(List<Module> modules) {
    modules.add(new GuideModule());
  }

  public void onCreate() {
    super.onCreate();

  }

  /**
   * Returns null before the application is constructed.
   */
  public static GuideApplication getInstance() {
    return instanceRef.get();
  }

}
