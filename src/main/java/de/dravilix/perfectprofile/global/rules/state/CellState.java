package de.dravilix.perfectprofile.global.rules.state;

/**
 * Mobile cell state; the default constructor sets all four cell fields to -1 and leaves it
 * inactive.
 */
public class CellState extends RuleState {
	public boolean active;
	public int cellId;
	public int cellArea;
	public int cellNetwork;
	public int lastCellId;

	public CellState() {
		this.active = false;
		this.cellId = -1;
		this.cellArea = -1;
		this.cellNetwork = -1;
		this.lastCellId = -1;
	}

	/**
	 * Argument order is cell id, network, area, and the state is active; lastCellId is
	 * always -1 here.
	 */
	public CellState(int cellId, int cellNetwork, int cellArea) {
		this.cellId = cellId;
		this.cellArea = cellArea;
		this.cellNetwork = cellNetwork;
		this.lastCellId = -1;
		this.active = true;
	}

	/**
	 * All five fields take part, so two cell states are equal only when active and every cell
	 * field match.
	 */
	public boolean differsFrom(RuleState other) {
		CellState otherCell = (CellState) other;
		return (this.active != otherCell.active) || 
				(this.cellId != otherCell.cellId) ||
				(this.cellNetwork != otherCell.cellNetwork) ||
				(this.cellArea != otherCell.cellArea) || 
				(this.lastCellId != otherCell.lastCellId);
	}

}
