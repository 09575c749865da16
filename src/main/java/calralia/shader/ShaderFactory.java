/*
 * Keeps a static map from string ids to shaders shared by all callers; registering an id replaces
 * and returns its previous shader, and unknown ids give null.
 */
package calralia.shader;

import java.util.HashMap;
import java.util.Map;

public class ShaderFactory {

    private static Map<String, IShader> shaders = new HashMap<>();

    public static IShader removeShader(String id){
        return shaders.remove(id);
    }

    public static IShader registerShader(String id, IShader shader){
        return shaders.put(id, shader);
    }

    public static IShader getShader(String id){
        if(shaders.containsKey(id) == false)
        return null;
        return shaders.get(id);
    }
}
