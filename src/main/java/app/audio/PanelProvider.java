package app.audio;

// Módulo que possui um componente visual
public interface PanelProvider {
	
	ToolPanel createView();
}
