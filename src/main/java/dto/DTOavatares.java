package dto;

/**
 * Cell of the avatar grid: the avatar index and whether it is the selected one (0 = no).
 */
public class DTOavatares {
	/**
	 * Any nonzero value marks the selected cell; only 0 means not selected.
	 */
	public int avatar;
	public int sel;

	public DTOavatares(int avatar, int sel) {
		this.avatar = avatar;
		this.sel = sel;
	}
}
