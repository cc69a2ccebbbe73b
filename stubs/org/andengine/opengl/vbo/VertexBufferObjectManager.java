// Stand-in for AndEngine's VertexBufferObjectManager: drawing here goes through Android's Canvas,
// so there are no vertex buffers to manage.
package org.andengine.opengl.vbo;

public class VertexBufferObjectManager {
}
