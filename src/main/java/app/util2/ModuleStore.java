/*
 * Stores a ModuleJDO as JSON under modules_json through PreferenceStore and reads it back from the
 * same preferences. An absent value is parsed from {} into a ModuleJDO with default fields, and a
 * parse failure returns null.
 */
package app.util2;

import android.content.Context;
import android.content.SharedPreferences;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.dalsanix.anywhereworks.object.ModuleJDO;

import java.io.IOException;

public final class ModuleStore {

    PreferenceStore prefStore;
    ObjectMapper mapper;
    SharedPreferences prefs;

    public ModuleStore(Context context){
        prefStore = new PreferenceStore(context);
        mapper = new ObjectMapper();
        prefs = prefStore.preferences;
    }
    public final ModuleJDO getModules(){
        try{
            return mapper.readValue(prefs.getString("modules_json","{}"), ModuleJDO.class);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }
    /**
     * A serialization error is printed and nothing is saved.
     */
    public final void saveModules(ModuleJDO modules){
        try {
            prefStore.saveValue(mapper.writeValueAsString(modules),"modules_json");
        } catch (JsonProcessingException e) {
            e.printStackTrace();
        }
    }
}
