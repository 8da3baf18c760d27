package com.pelvitec.melvelix.sbrowser.engine;

import android.os.Binder;

/** What a client bound with the engine's BIND action holds; the engine takes no calls. */
public class EngineBinder extends Binder {
}
