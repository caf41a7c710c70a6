/*
 * Keeps app modules keyed by tag and routes messages between them. addModule links each module
 * back to this container so it can reach its peers; sendMessage delivers to one module by tag,
 * broadcastMessage to every registered one, and destroyModules tears them all down.
 */
package module;

import android.os.Message;

import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.logging.Logger;

import module.base.IValvirexModule;
import module.base.IModuleContainer;
import module.base.ModuleTag;

public class VultureModuleContainer implements IModuleContainer {

    private static final Logger logger = Logger.getLogger(VultureModuleContainer.class.getName());

    // store the modules of the app
    private Map<ModuleTag, IValvirexModule> mModuleMap;
    
    public VultureModuleContainer() {
        // A ConcurrentHashMap lets modules be added while a broadcast iterates without an
        // exception, but it rejects null keys, so a null tag in findModule or sendMessage throws
        // NullPointerException.
        mModuleMap = new ConcurrentHashMap<ModuleTag, IValvirexModule>();
    }
    
    public void addModule(IValvirexModule module) {
        // Modules with no tag are skipped; a later module with the same tag replaces the earlier
        // one in the map.
        if (module != null && module.getModuleTag() != null) {
            module.setContainer(this);
            mModuleMap.put(module.getModuleTag(), module);
        }
    }
    
    /**
     * Modules stay in the map after destroy, so findModule still returns them.
     */
    public void destroyModules() {
        logger.info("Going to destroyModules");
        Iterator<Map.Entry<ModuleTag, IValvirexModule>> iter = mModuleMap.entrySet().iterator();
        while (iter.hasNext()) {
            IValvirexModule module = iter.next().getValue();
            module.destroy();
        }
    }
    
    @Override
    public IValvirexModule findModule(ModuleTag tag) {
        return mModuleMap.get(tag);
    }

    @Override
    public void sendMessage(ModuleTag fromModuleTag, ModuleTag toModuleTag, Message message) {
        IValvirexModule module = mModuleMap.get(toModuleTag);
        // A message for an unregistered tag is dropped without logging.
        if (module != null) {
            logger.info(String.format("send message from %s to %s, message what = %d", fromModuleTag, toModuleTag, message.what));
            module.onMessage(fromModuleTag, message);
        }
    }
    
    @Override
    public void broadcastMessage(ModuleTag fromModuleTag, Message message) {
        logger.info(String.format("send message from %s , message what = %d", fromModuleTag, message.what));
        Iterator<Map.Entry<ModuleTag, IValvirexModule>> iter = mModuleMap.entrySet().iterator();
        while (iter.hasNext()) {
            IValvirexModule module = iter.next().getValue();
            // Each module, the sender included, gets its own copy from Message.obtain, so one
            // receiver changing or recycling its message leaves the others untouched.
            module.onMessage(fromModuleTag, Message.obtain(message));
        }
    }
}
