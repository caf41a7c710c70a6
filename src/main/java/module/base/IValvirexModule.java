/*
 * Contract each module meets: report its ModuleTag, accept its container, handle routed messages,
 * and tear down.
 */
package module.base;

import android.os.Message;

public interface IValvirexModule {
	
	public abstract ModuleTag getModuleTag();
	
	public abstract void setContainer(IModuleContainer moduleContainer);
	
	public abstract void onMessage(ModuleTag sender, Message message);

	public abstract void destroy();

}
