/*
 * Contract for routing android Messages between modules named by ModuleTag: to all, to one
 * receiver, or by lookup.
 */
package module.base;

import android.os.Message;

public interface IModuleContainer {
	
		public abstract void broadcastMessage(ModuleTag sender, Message message);
	
		public abstract void sendMessage(ModuleTag sender, ModuleTag receiver, Message message);
	
		public abstract IValvirexModule findModule(ModuleTag tag);

}
