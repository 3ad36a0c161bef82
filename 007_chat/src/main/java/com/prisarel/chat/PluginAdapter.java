/*
 * Adapts a generic configuration interface onto NativeStoreApi objects. Each object argument is
 * cast to NativeStoreApi and reads and writes are delegated to it. Files are loaded and saved
 * through the FileService found by ServiceLocator, and the data folder comes from the CoreBridge's
 * proxy.
 */
package com.prisarel.chat;

import java.io.File;
import java.io.IOException;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.function.Predicate;

class PluginAdapter implements ConfigAdapter {
    final CoreBridge nativeStore;
    /**
     * hasKey masks these flags with 1, so a present key yields true only while this low bit is
     * set, and an absent key yields false while defaultFlag's low bit stays clear.
     */
    private static int containsValueFlag = 1;
    private static int defaultFlag = 0;

    @Override
    public Set<String> getStringSet(Object obj, String string) {
            // An empty path reads the values held at the store's own level; any other path reads
            // them from the section getMeta returns. Empty strings are dropped and duplicates
            // collapse in the HashSet.
            Collection collection = string.isEmpty() ? this.asNativeStore(obj).getContainedValues() : this.asNativeStore(obj).getMeta(string).getContainedValues();
            collection.removeIf((Predicate<String>) String::isEmpty);
            return new HashSet<String>(collection);
        }

    @Override
    public boolean hasKey(Object object, String string) {
            return this.asNativeStore(object).getValue(string, null) != null ? (containsValueFlag & 1) != 0 : (defaultFlag & 1) != 0;
        }

    @Override
    public NativeStoreApi asNativeStore(Object object) {
            // This is a plain cast, so a non-NativeStoreApi argument throws ClassCastException;
            // getStringList2 turns that into its default.
            return (NativeStoreApi)object;
        }

    @Override
    public List<String> getStringList2(Object object, String string, List<String> list) {
            try {
                Object object2 = this.asNativeStore(object).getValue(string, list);
                // A stored value that is not a List falls back to the given default.
                return object2 instanceof List ? (List)object2 : list;
            } catch (ClassCastException e) {
                return list;
            }
        }

    @Override
    public void setValue(Object object, String string, Object object2) {
            this.asNativeStore(object).setValue(string, object2);
        }

    @Override
    public Object loadFile(File file) throws IOException {
            return ServiceLocator.forClass(FileService.class).loadConfig(file);
        }

    @Override
    public void saveFile(Object object, File file) throws IOException {
            ServiceLocator.forClass(FileService.class).saveConfig(this.asNativeStore(object), file);
        }

    @Override
    public File getDataFolder() {
            return this.nativeStore.proxy.getDataFolder();
        }

    PluginAdapter(CoreBridge coreBridge) {
            this.nativeStore = coreBridge;
        }

    @Override
    public List<?> getList(Object object, String string, List<?> list) {
            return this.asNativeStore(object).getList(string, list);
        }

    @Override
    public Object getValue(Object object, String string) {
            return this.asNativeStore(object).get(string);
        }
}
