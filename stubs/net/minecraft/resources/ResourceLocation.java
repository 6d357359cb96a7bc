// Stand-in for the game's ResourceLocation: a namespaced id such as "minecraft:chicken".
package net.minecraft.resources;

public record ResourceLocation(String namespace, String path) {
    /** Null when the text is no valid id; the namespace defaults to "minecraft". */
    public static ResourceLocation m_135820_(String text) {
        int colon = text.indexOf(':');
        String namespace = colon < 0 ? "minecraft" : text.substring(0, colon);
        String path = text.substring(colon + 1);
        if (!namespace.matches("[a-z0-9_.-]*") || !path.matches("[a-z0-9_./-]*")) {
            return null;
        }
        return new ResourceLocation(namespace.isEmpty() ? "minecraft" : namespace, path);
    }

    @Override
    public String toString() {
        return namespace + ":" + path;
    }
}
