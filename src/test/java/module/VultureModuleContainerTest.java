package module;

import static org.junit.Assert.assertEquals;

import android.os.Message;

import java.util.ArrayList;
import java.util.List;

import module.base.IModuleContainer;
import module.base.IValvirexModule;
import module.base.ModuleTag;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class VultureModuleContainerTest {

    static class Recorder implements IValvirexModule {
        final ModuleTag tag;
        final List<Integer> got = new ArrayList<Integer>();
        Recorder(ModuleTag tag) { this.tag = tag; }
        public ModuleTag getModuleTag() { return tag; }
        public void setContainer(IModuleContainer c) { }
        public void onMessage(ModuleTag sender, Message m) { got.add(m.what); }
        public void destroy() { }
    }

    @Test
    public void routesToTheAddressedModuleAndBroadcastsToAll() {
        VultureModuleContainer container = new VultureModuleContainer();
        Recorder call = new Recorder(ModuleTag.CALL_MODULE);
        Recorder push = new Recorder(ModuleTag.PUSH_MODULE);
        container.addModule(call);
        container.addModule(push);
        container.sendMessage(ModuleTag.CALL_MODULE, ModuleTag.PUSH_MODULE, Message.obtain(null, 4000));
        container.sendMessage(ModuleTag.CALL_MODULE, ModuleTag.AUDIO_MODULE, Message.obtain(null, 1));
        container.broadcastMessage(ModuleTag.PUSH_MODULE, Message.obtain(null, 1000));
        assertEquals("[1000]", call.got.toString());
        assertEquals("[4000, 1000]", push.got.toString());
    }
}
