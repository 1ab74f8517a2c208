package com.soltador.common.helper;

import com.soltador.opengllib.shader.NoEnvMaterial;
import com.soltador.opengllib.spatial.Geometry;
import com.soltador.opengllib.spatial.Node;
import com.soltador.opengllib.spatial.Spatial;

import java.util.Map;

/**
 * Applies textures to named child spatials of the stationary and movable laser models. The name
 * constants must match node names in the loaded models.
 */
public class CommonGLHelper {

    public static final String SPATIAL_STATIONARY_NAME = "LDS_Bracket";
    public static final String SPATIAL_MOVABLE_NAME    = "LDM_Bracket";
    public static final String SPATIAL_TKSA51_S    = "TKSA51_S";
    public static final String SPATIAL_TKSA51_M    = "TKSA51_M";
    public static final String SPATIAL_TKSA61_S    = "TKSA61_S";
    public static final String SPATIAL_TKSA61_M    = "TKSA61_M";

    public static final String SPATIAL_LABEL_TKSA51_S = "_0-0034_Label_S_1";
    public static final String SPATIAL_LABEL_TKSA51_M = "_0-0034_Label_M_1";
    public static final String SPATIAL_PANEL_TKSA51_S = "_0-0063_PanelS_1";
    public static final String SPATIAL_PANEL_TKSA51_M = "_0-0063_PanelM_1";

    public static final String SPATIAL_PANEL_TKSA61_S = "_5V-080-61001-100_1";
    public static final String SPATIAL_PANEL_TKSA61_M = "_5V-080-61000-100_1";

    public static final String SPATIAL_TOPLABEL_TKSA61_S_NAME = "_5V-051-61001-100_1";
    public static final String SPATIAL_TOPLABEL_TKSA61_M_NAME = "_5V-051-61000-100_1";


    public static final String SPATIAL_APERTURE_TKSA51_S_NAME = "Label_Aperture_S";
    public static final String SPATIAL_APERTURE_TKSA51_M_NAME = "Label_Aperture_M";

    /**
     * This method will setup the panel textures found in the Spatials for TKSA 51. If removing or adding
     * textures to/from the Spatials this method should also be updated if needed
     * @param textures what textures to use
     * @param s_spatial the stationary LaserDevice
     * @param m_spatial the movable LaserDevice
     */
    public void setupPanelTexturesFor51(Map<String, Integer> textures, Node s_spatial, Node m_spatial){
        if(s_spatial!=null){
            // The lookup is recursive. A missing child returns null and the next line would throw,
            // so the name constants must match the model.
            Spatial panel_s = s_spatial.getChildNamed(SPATIAL_PANEL_TKSA51_S, true);
            // The material is replaced before the texture is set. The cast to Geometry assumes the
            // named child is a geometry node, not a plain Node.
            panel_s.setMaterial(new NoEnvMaterial());
            ((NoEnvMaterial)((Geometry)panel_s).getMaterial()).setTexture(textures.get("PANEL_S_51"));
            ((NoEnvMaterial)((Geometry)panel_s).getMaterial()).setSpecularFactor(0.f);
        }


        // Each side is textured independently, so either node may be null and the other is still
        // set up.
        if(m_spatial!=null) {
            Spatial panel_m = m_spatial.getChildNamed(SPATIAL_PANEL_TKSA51_M, true);
            panel_m.setMaterial(new NoEnvMaterial());
            ((NoEnvMaterial)((Geometry)panel_m).getMaterial()).setTexture(textures.get("PANEL_M_51"));
            ((NoEnvMaterial)((Geometry)panel_m).getMaterial()).setSpecularFactor(0.f);
        }
    }

    /**
     * This method will setup the panel textures found in the Spatials for TKSA 71. If removing or adding
     * textures to/from the Spatials this method should also be updated if needed
     * @param textures what textures to use
     * @param s_spatial the stationary LaserDevice
     * @param m_spatial the movable LaserDevice
     */
    public void setupPanelTexturesFor71(Map<String, Integer> textures, Node s_spatial, Node m_spatial){
        if(s_spatial!=null){
            // The TKSA 71 setup reuses the TKSA61 node names, so the 71 model must contain those
            // node names.
            Spatial panel_s = s_spatial.getChildNamed(SPATIAL_PANEL_TKSA61_S, true);
            panel_s.setMaterial(new NoEnvMaterial());
            ((NoEnvMaterial)((Geometry)panel_s).getMaterial()).setTexture(textures.get("PANEL_S_71"));
            ((NoEnvMaterial)((Geometry)panel_s).getMaterial()).setSpecularFactor(0.f);
        }


        if(m_spatial!=null) {
            Spatial panel_m = m_spatial.getChildNamed(SPATIAL_PANEL_TKSA61_M, true);
            panel_m.setMaterial(new NoEnvMaterial());
            ((NoEnvMaterial)((Geometry)panel_m).getMaterial()).setTexture(textures.get("PANEL_M_71"));
            ((NoEnvMaterial)((Geometry)panel_m).getMaterial()).setSpecularFactor(0.f);
        }
    }

    /**
     * This method will setup the label textures found in the Spatials for TKSA 51. If removing or adding
     * textures to/from the Spatials this method should also be updated if needed
     * @param textures what textures to use
     * @param s_spatial the stationary LaserDevice
     * @param m_spatial the movable LaserDevice
     */
    public void setupLabelTexturesFor51(Map<String, Integer> textures, Node s_spatial, Node m_spatial){
        if(s_spatial!=null) {
            Spatial panel_s = s_spatial.getChildNamed(SPATIAL_LABEL_TKSA51_S, true);
            panel_s.setMaterial(new NoEnvMaterial());
            ((NoEnvMaterial)((Geometry)panel_s).getMaterial()).setTexture(textures.get("LABEL_S_51"));
            ((NoEnvMaterial)((Geometry)panel_s).getMaterial()).setSpecularFactor(0.f);
        }

        if(m_spatial!=null) {
            Spatial panel_m = m_spatial.getChildNamed(SPATIAL_LABEL_TKSA51_M, true);
            panel_m.setMaterial(new NoEnvMaterial());
            ((NoEnvMaterial)((Geometry)panel_m).getMaterial()).setTexture(textures.get("LABEL_M_51"));
            ((NoEnvMaterial)((Geometry)panel_m).getMaterial()).setSpecularFactor(0.f);
        }
    }

    /**
     * This method will setup the label textures found in the Spatials for TKSA 71. If removing or adding
     * textures to/from the Spatials this method should also be updated if needed
     * @param textures what textures to use
     * @param s_spatial the stationary LaserDevice
     * @param m_spatial the movable LaserDevice
     */
    public void setupLabelTexturesFor71(Map<String, Integer> textures, Node s_spatial, Node m_spatial){
        if(s_spatial!=null) {
            Spatial panel_s = s_spatial.getChildNamed(SPATIAL_TOPLABEL_TKSA61_S_NAME, true);
            panel_s.setMaterial(new NoEnvMaterial());
            ((NoEnvMaterial)((Geometry)panel_s).getMaterial()).setTexture(textures.get("LABEL_S_71"));
            ((NoEnvMaterial)((Geometry)panel_s).getMaterial()).setSpecularFactor(0.f);
        }

        if(m_spatial!=null) {
            Spatial panel_m = m_spatial.getChildNamed(SPATIAL_TOPLABEL_TKSA61_M_NAME, true);
            panel_m.setMaterial(new NoEnvMaterial());
            ((NoEnvMaterial)((Geometry)panel_m).getMaterial()).setTexture(textures.get("LABEL_M_71"));
            ((NoEnvMaterial)((Geometry)panel_m).getMaterial()).setSpecularFactor(0.f);
        }
    }

    /**
     * This method will setup textures for the aperture in TKSA 51. If removing or adding
     * textures to/from the Spatials this method should also be updated if needed
     * @param textures what textures to use
     * @param s_spatial the stationary LaserDevice
     * @param m_spatial the movable LaserDevice
     */
    public void setupApertureTextureFor51(Map<String, Integer> textures, Node s_spatial, Node m_spatial){
        // Unlike the other setup methods, the aperture needs both models; if either is null,
        // neither is textured.
        if(s_spatial==null || m_spatial == null){
            return;
        }
        Spatial aperture_s = s_spatial.getChildNamed(SPATIAL_APERTURE_TKSA51_S_NAME, true);
        NoEnvMaterial material = new NoEnvMaterial();
        material.setTexture(textures.get("APERTURE_51"));
        aperture_s.setMaterial(material);
        Spatial aperture_m = m_spatial.getChildNamed(SPATIAL_APERTURE_TKSA51_M_NAME, true);

        // The movable side gets a clone of the stationary material rather than the same instance,
        // so later changes to one do not change the other.
        aperture_m.setMaterial(material.clone());
    }
}
