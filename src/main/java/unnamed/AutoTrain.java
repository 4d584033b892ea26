/*
 * Drives automatic monster hunting. onEnter loads saved settings, registers heal, target-refresh
 * and skill tasks with the scheduler, and activates the feature. Each later call to onExit, when
 * there is a player and hunting is enabled, advances the path walker and auto mover, may fire
 * skills directly in CPU-speed mode, and runs the scheduled tasks. The target task calls
 * moveToTarget, which picks the nearest monster passing isValidTarget, moves by the chosen mode
 * and attacks within 50 units. showMenu and onMenuItem share action codes that start or stop
 * hunting and change settings, while commandAction validates the HP filter form before saving it
 * through Prefs.
 */
package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

import main.GameMidlet;

public class AutoTrain extends Feature implements ActionHandler, CommandListener {

	/**
	 * Created on the first getInstance call and reused afterwards; getSharedInstance returns the
	 * same object.
	 */
	private static AutoTrain instance;

	private AutoTrain() {
	}

	public static AutoTrain getInstance() {
		if (instance == null) {
			instance = new AutoTrain();
		}
		return instance;
	}

	public static AutoTrain getSharedInstance() {
		return getInstance();
	}

	/**
	 * Holds the tasks added in onEnter; runTasks is only reached from onExit once its early
	 * returns are passed.
	 */
	private TaskScheduler taskScheduler = new TaskScheduler();

	// State
	public boolean enabled = false;
	private Monster targetMob;
	/**
	 * Time of the last cast by useSkills, which returns without casting while less than 500 has
	 * passed since it, so casts from every slot share that gap.
	 */
	public long lastSkillTime = 0;

	// Settings
	public boolean avoidSuperMob = true;
	/**
	 * Cycled 0, 1, 2 by menu action 6: 0 routes with AutoMover, 1 jumps with MoveHelper.moveTo, 2
	 * walks with PathWalker and attacks through GameActions.
	 */
	public int moveMode = 0;
	/**
	 * Monster ids stored as Integer objects; when empty, isValidTarget accepts any id.
	 */
	public ObjectList selectedMobs = new ObjectList();
	/**
	 * Upper bound on a monster's maxHp; at 0, neither bound is applied to maxHp.
	 */
	private long maxHP = 0;
	/**
	 * When above 0, skips monsters whose current hp is at or below it; it is also the lower maxHp
	 * bound, but only while maxHP is above 0. With max 1000 and min 200, maxHp 1500 is skipped,
	 * maxHp 800 with hp 150 is skipped, and maxHp 800 with hp 500 passes.
	 */
	private long minHP = 0;

	/**
	 * A value of 0 or less makes getGoldGained report 0.
	 */
	private long startGold = 0;
	/**
	 * Set by startTrain; while it is 0, getElapsedTime reports 0.
	 */
	public long startTime = 0;
	public Form filterForm;
	public Command saveCommand;
	public Command cancelCommand;
	public TextField maxHPField;
	public TextField minHPField;

	@Override
	protected void onEnter() {
		loadSettings();

		// Register timed tasks
		taskScheduler.addTask(new HealTask(this, 5000));
		// Intervals handed to TimedTask: heal 5000, target refresh 0, skills 100.
		taskScheduler.addTask(new TargetRefreshTask(this, 0));
		taskScheduler.addTask(new SkillUseTask(this, 100));

		activate();
	}

	@Override
	protected void onExit() {
		Player p = Player.current();
		if (p == null)
			return;

		// Nothing moves or runs while disabled, while travelling, or while auto-pickup is picking.
		if (!enabled || BattleState.isTravelling() || AutoPickupModule.getSharedInstance().isPicking())
			return;

		// Update movement every tick
		PathWalker.getDefault().step();
		AutoMover.getDefault().update();

		// In CPU-speed mode skills are also tried here on every call, besides SkillUseTask; the
		// 500 gap in useSkills still limits how often they fire.
		if (CpuSpeedToggle.cpuSpeedMode) {
			useSkills(SkillManager.getInstance().skillIds);
		}
		taskScheduler.runTasks();
	}

	@Override
	protected void onPause() {
	}

	@Override
	protected void onResume() {
	}

	private void loadSettings() {
		// These keys and defaults must match saveSettings, or saved values would not load back.
		avoidSuperMob = Prefs.getBoolean("train.avoidSuperMob", true);
		moveMode = Prefs.getInt("train.moveMode", 0);
		maxHP = Prefs.getLong("train.maxHPMob", 0);
		minHP = Prefs.getLong("train.minHPMob", 0);
	}

	private void saveSettings() {
		Prefs.putBoolean("train.avoidSuperMob", avoidSuperMob);
		Prefs.putInt("train.moveMode", moveMode);
		Prefs.putLong("train.maxHPMob", maxHP);
		Prefs.putLong("train.minHPMob", minHP);
	}

	// ==================== HELPERS ====================

	private void showMessage(String msg) {
		GameState.notifier.show(msg, 0);
	}

	/**
	 * Gold gained since startTrain (the master panel's gold line). Returns 0 when disabled, when
	 * there is no player, or on any exception. For example, gold 15000 with startGold 12000 gives 3000.
	 */
	public long getGoldGained() {
		// Any exception while reading the player gives 0 instead of propagating.
		try {
			Player p = Player.current();
			if (p == null || !enabled || startGold <= 0)
				return 0;
			return p.gold - startGold;
		} catch (Exception e) {
			return 0;
		}
	}

	public long getElapsedTime() {
		// For example, startTime 10000 and now 70000 give 60000.
		return (enabled && startTime > 0) ? Clock.now() - startTime : 0;
	}

	// ==================== TARGET FINDING ====================

	private Monster findTarget() {
		Monster best = null;
		// Holds either a path step count or a straight distance, depending on the branch taken;
		// the smaller wins, and a tie keeps the earlier monster.
		int minDist = Integer.MAX_VALUE;

		for (int i = 0; i < GameState.monsters.size(); i++) {
			Monster m = (Monster) GameState.monsters.elementAt(i);
			if (!isValidTarget(m))
				continue;

			// For path-based move modes, use the path length as distance
			if ((moveMode == 0 || moveMode == 2) && !MoveHelper.hasTicketEffect()) {
				// Grid cells are pixel coordinates divided by 24, so x 250 falls in cell 10. A
				// null path, meaning no route, skips that monster.
				ObjectList path = PathFinder.findPath(
					new Point(Player.current().x / 24, Player.current().y / 24),
					new Point(m.x / 24, m.y / 24)
				);
				if (path == null || path.size() >= minDist)
					continue;
				minDist = path.size();
				best = m;
			} else {
				int dist = GeometryUtil.distanceBetween(Player.current(), m);
				if (dist < minDist) {
					minDist = dist;
					best = m;
				}
			}
		}

		return best;
	}

	private boolean isValidTarget(Monster m) {
		// Monsters at level 1 or below are never chosen.
		if (m == null || m.hp <= 0 || m.dead || m.level <= 1)
			return false;

		// Check selected mobs filter
		if (selectedMobs.size() > 0 && !selectedMobs.contains(new Integer(m.id))) {
			return false;
		}

		// Avoid super mobs
		if (avoidSuperMob && !MoveHelper.hasTicketEffect() && m.isBoss()) {
			return false;
		}

		// Check HP range filter
		if (maxHP > 0 && (m.maxHp > maxHP || m.maxHp < minHP))
			return false;
		// Keeps only monsters whose current hp is strictly above minHP.
		if (minHP > 0 && m.hp <= minHP)
			return false;

		return true;
	}

	// ==================== ATTACK LOGIC ====================

	private void attackTarget() {
		if (targetMob == null || Player.current() == null)
			return;

		// Marking the focused monster comes before either attack path runs.
		Player.current().focusedMonster = targetMob;

		if (moveMode == 2) {
			GameActions.attackMonster(targetMob);
		} else {
			SkillInstance skill = Player.current().selectedSkill;
			if (skill != null) {
				long now = Clock.now();
				// Waits delay plus 100 since the last use: with delay 1000, lastUsedAt 5000 and
				// now 6050, the gap is 1050, which is under 1100, so nothing is sent.
				if (now - skill.lastUsedAt < skill.delay + 100)
					return;
				skill.lastUsedAt = now;
			}

			ItemList tempList = new ItemList("");
			tempList.addElement(targetMob);
			// The single target goes in the first list, with an empty second list and -1.
			PacketSender.getInstance().sendTargetList(tempList, new ItemList(""), -1);
		}
	}

	// ==================== START/STOP TRAINING ====================

	private void startTrain() {
		// Resets the gold and time baselines. Player.current() must be non-null here.
		if (selectedMobs.size() == 0) {
			showMessage("Tàn Sát Tất Cả Đã Bật!");
		} else {
			showMessage("Tàn Sát Danh Sách Đã Bật!");
		}
		// Baseline for getGoldGained; Player.current() is read here without a null check.
		startGold = Player.current().gold;
		startTime = Clock.now();
		enabled = true;
	}

	final void moveToTarget() {
		// Player.current() must be non-null; TargetRefreshTask only calls this while hunting is
		// enabled.
		if (Player.current().busy || Player.current().inMenu)
			return;

		Monster target = findTarget();

		// A new target, including none, resets both movers so the old route is not continued.
		if (targetMob != target) {
			targetMob = target;
			PathWalker.getDefault().reset();
			AutoMover.getDefault().reset();
		}

		if (targetMob == null)
			return;

		int dist = GeometryUtil.distanceBetween(Player.current(), targetMob);

		// Reached target
		if (dist <= 50) {
			// Within 50 units, movement stops and attackTarget runs on every call; the skill-delay
			// check there spaces the actual sends.
			PathWalker.getDefault().reset();
			AutoMover.getDefault().reset();
			attackTarget();
			return;
		}

		// Move based on mode
		if (MoveHelper.hasTicketEffect()) {
			// While the ticket's effect runs, every mode moves directly, and findTarget uses
			// straight distance in that case too.
			MoveHelper.moveTo(targetMob.x, targetMob.y);
		} else if (moveMode == 0) {
			// Smart move
			if (!AutoMover.getDefault().isActive()) {
				// A route is only set while the mover is idle, so a running route is kept even if
				// the target moves.
				Point start = new Point(Player.current().x / 24, Player.current().y / 24);
				Point end = new Point(targetMob.x / 24, targetMob.y / 24);
				AutoMover.getDefault().setRoute(start, end);
			}
		} else if (moveMode == 1) {
			// Direct teleport
			MoveHelper.moveTo(targetMob.x, targetMob.y);
		} else if (moveMode == 2) {
			// Walk mode
			if (!PathWalker.getDefault().isWalking()) {
				Point start = new Point(Player.current().x / 24, Player.current().y / 24);
				Point end = new Point(targetMob.x / 24, targetMob.y / 24);
				PathWalker.getDefault().startPath(start, end);
			}
		}
	}

	// ==================== UI ====================

	public void buildFilterForm() {
		filterForm = new Form("Lọc HP Quái");

		// Bounds of 0 are shown as empty fields, and commandAction reads an empty field back as 0.
		String maxVal = maxHP > 0 ? String.valueOf(maxHP) : "";
		String minVal = minHP > 0 ? String.valueOf(minHP) : "";

		maxHPField = new TextField("HP Tối Đa:", maxVal, 500000000, TextField.NUMERIC);
		minHPField = new TextField("HP Tối Thiểu:", minVal, 500000000, TextField.NUMERIC);

		filterForm.append(maxHPField);
		filterForm.append(minHPField);

		saveCommand = new Command("Lưu", Command.OK, 1);
		cancelCommand = new Command("Huỷ", Command.CANCEL, 1);

		filterForm.addCommand(saveCommand);
		filterForm.addCommand(cancelCommand);
		// Save and Cancel from this form arrive in commandAction.
		filterForm.setCommandListener(this);
	}

	private void showFilterForm() {
		buildFilterForm();
		// The form is rebuilt on each call so the fields show the current bounds.
		Display.getDisplay(GameMidlet.instance).setCurrent(filterForm);
	}

	public void commandAction(Command c, Displayable d) {
		if (c == saveCommand) {
			try {
				// An empty field turns that bound off. A negative value shows a message and
				// returns with the form still shown. Text that is not a number goes back to the
				// game canvas without saving.
				String maxStr = maxHPField.getString().trim();
				String minStr = minHPField.getString().trim();
				long newMax, newMin;

				if (StringUtil.isEmpty(maxStr)) {
					newMax = 0;
				} else {
					long val = Long.parseLong(maxStr);
					if (val < 0) {
						GameState.notifier.show("HP tối đa phải >= 0", 0);
						return;
					}
					newMax = val;
				}

				if (StringUtil.isEmpty(minStr)) {
					newMin = 0;
				} else {
					long val = Long.parseLong(minStr);
					if (val < 0) {
						GameState.notifier.show("HP tối thiểu phải >= 0", 0);
						return;
					}
					newMin = val;
				}

				// Order is only checked when both bounds are positive: min 500 with max 0 is
				// accepted, and only the current-hp check then applies.
				if (newMax > 0 && newMin > 0 && newMin > newMax) {
					GameState.notifier.show("HP tối thiểu không được lớn hơn HP tối đa", 0);
					return;
				}
				// Fields are assigned only after every check passes, so rejected input leaves the
				// old bounds in place.
				maxHP = newMax;
				minHP = newMin;

				saveSettings();
				Display.getDisplay(GameMidlet.instance).setCurrent(Game.gameCanvas);

				if (maxHP <= 0 && minHP <= 0) {
					showMessage("Đã tắt lọc HP");
				} else {
					showMessage("Đã lưu: HP " + minHP + " - " + maxHP);
				}
				showMenu();
			} catch (NumberFormatException e) {
				Display.getDisplay(GameMidlet.instance).setCurrent(Game.gameCanvas);
				GameState.notifier.show("Lỗi: Nhập số không hợp lệ", 0);
			} catch (Exception ex) {
				Display.getDisplay(GameMidlet.instance).setCurrent(Game.gameCanvas);
				GameState.notifier.show("Lỗi: " + ex.getMessage(), 0);
			}
		}

		if (c == cancelCommand) {
			Display.getDisplay(GameMidlet.instance).setCurrent(Game.gameCanvas);
			showMenu();
		}
	}

	/**
	 * Lists one entry per distinct id among live monsters. The action codes 1, 2, 3, 5, 6, 8, 10
	 * and 12 must match onMenuItem.
	 */
	public void showMenu() {
		// Collects one monster per id so each id gets a single menu entry.
		ObjectList uniqueMonsters = new ObjectList();
		MenuBuilder menu = MenuBuilder.create().reset().setTitle("Auto Train");

		if (enabled) {
			// The stop entry, action 5, is only listed while hunting.
			menu.addItem("Tắt Tàn Sát", "", 5, null);
		}

		for (int i = 0; i < GameState.monsters.size(); i++) {
			Monster m = (Monster) GameState.monsters.elementAt(i);
			if (m.dead)
				continue;
			boolean exists = false;
			for (int j = 0; j < uniqueMonsters.size(); j++) {
				Monster ex = (Monster) uniqueMonsters.get(j);
				if (m.id == ex.id) {
					exists = true;
					break;
				}
			}
			if (!exists) {
				uniqueMonsters.add(m);
				// The Integer id passed here is read back by case 1 in onMenuItem.
				menu.addItem("Tàn Sát " + m.getInfo().name, "", 1, new Integer(m.id));
			}
		}

		menu.addItem("Tàn Sát Tất Cả", "", 2, null);
		menu.addItem("Né Siêu Quái", avoidSuperMob ? "Bật" : "Tắt", 3, null);

		String moveText = moveMode == 0 ? "Di Chuyển Thông Minh" :
						 moveMode == 1 ? "Dịch Chuyển Vào Quái" :
						 "Đi Bộ Thông Minh";
		menu.addItem(moveText, "", 6, null);
		menu.addItem("Cài Đặt Skill", "", 8, null);
		// Shows "Tắt" when both bounds are 0, otherwise a label such as "200 - 1000".
		menu.addItem("Lọc HP Quái", (maxHP <= 0 && minHP <= 0) ? "Tắt" : minHP + " - " + maxHP, 10, null);
		menu.addItem("Quay lại", "", 12, null);
		menu.setListener(this);
		menu.show();
	}

	@Override
	public void onMenuItem(int action, Object data) {
		switch (action) {
			case 1: { // Hunt specific mob
				int mobId = ((Integer) data).intValue();
				// Replaces any earlier selection with this one id.
				selectedMobs.clear();
				selectedMobs.add(new Integer(mobId));
				startTrain();
				showMenu();
				break;
			}
			case 2: { // Hunt all
				// Takes a snapshot of the ids of monsters alive now; a monster with an id not seen
				// here is later rejected by isValidTarget. The list is only empty, and startTrain
				// only shows the hunt-all message, when no live monster exists.
				selectedMobs.clear();
				for (int i = 0; i < GameState.monsters.size(); i++) {
					Monster m = (Monster) GameState.monsters.elementAt(i);
					if (!m.dead && !selectedMobs.contains(new Integer(m.id))) {
						selectedMobs.add(new Integer(m.id));
					}
				}
				startTrain();
				showMenu();
				break;
			}
			case 3: { // Toggle avoid super mob
				avoidSuperMob = !avoidSuperMob;
				saveSettings();
				showMessage("Né Siêu Quái: " + (avoidSuperMob ? "Bật" : "Tắt"));
				showMenu();
				break;
			}
			case 5: { // Stop training
				// Clearing the target and focus along with both movers stops any route in
				// progress; Player.current() is dereferenced without a check.
				enabled = false;
				selectedMobs.clear();
				targetMob = null;
				Player.current().focusedMonster = null;
				PathWalker.getDefault().reset();
				AutoMover.getDefault().reset();
				showMessage("Đã Tắt Tàn Sát!");
				showMenu();
				break;
			}
			case 6: { // Cycle move mode
				// The modulo wraps 2 back to 0.
				moveMode = (moveMode + 1) % 3;
				saveSettings();
				String moveText = moveMode == 0 ? "Di Chuyển Thông Minh" :
								 moveMode == 1 ? "Dịch Chuyển" :
								 "Đi Bộ Thông Minh";
				showMessage(moveText + " Đã Bật!");
				showMenu();
				break;
			}
			case 8: { // Skill menu
				SkillManager.getInstance().openSkillMenu();
				break;
			}
			case 10: { // Show filter form
				showFilterForm();
				break;
			}
			case 12: { // Back
				HudMenu.obtain().showMainMenu();
				break;
			}
		}
	}

	// ==================== SKILLS ====================

	public SkillInstance findSkillById(int skillId) {
		if (GameState.skills == null)
			return null;
		// Linear scan; the first slot whose item id matches wins.
		for (int i = 0; i < GameState.skills.length; i++) {
			SkillInstance slot = GameState.skills[i];
			if (slot != null && slot.item != null && slot.item.id == skillId) {
				return slot;
			}
		}
		return null;
	}

	private boolean canUseSkill(SkillInstance slot) {
		// Type 2 always passes. For type 1, cost is a percentage of maxHp: cost 10 and maxHp 2000
		// need hp of at least 200. Any other type compares hp with cost directly.
		if (slot.item.type == 2)
			return true;
		if (slot.item.type != 1)
			return Player.current().hp >= slot.cost;
		return Player.current().hp >= (slot.cost * Player.current().maxHp) / 100;
	}

	public void useSkills(ObjectList skillList) {
		// Each call makes at most one cast or one auto-skill switch, since each of those ends the
		// pass with return, as do the busy and 500-gap checks.
		for (int i = 0; i < skillList.size(); i++) {
			SkillInstance slot = findSkillById(((Integer) skillList.get(i)).intValue());
			if (slot == null)
				continue;
			if (Player.current().skillBlocked || Player.current().busy)
				return;

			// Skill cooldown check
			long now = Clock.now();
			// For example, lastSkillTime 1000 and now 1400 give a gap of 400, so the whole pass
			// ends.
			if (now - lastSkillTime < 500)
				return;
			// Category 1 skills are never cast here; they are only candidates for the auto-skill
			// switch below.
			if (now - slot.lastUsedAt >= slot.delay && canUseSkill(slot) && slot.item.category != 1) {
				// Special cases
				if (slot.item.isTargetSkill() && slot.item.id == 7) {
					useSkillSeven();
					return;
				}

				if (slot.item.isUsable()) {
					// The same useSkill call is made twice.
					GameState.getActions().useSkill(slot, true);
					GameState.getActions().useSkill(slot, true);

					// Ids 8, 12, 13 and 19 also send their id and a mode byte.
					switch (slot.item.id) {
						case 8:
							PacketSender.getInstance().sendSkillUse(8);
							PacketSender.getInstance().sendSkillMode((byte) 1);
							break;
						case 12:
							PacketSender.getInstance().sendSkillUse(12);
							PacketSender.getInstance().sendSkillMode((byte) 8);
							break;
						case 13:
							PacketSender.getInstance().sendSkillUse(13);
							PacketSender.getInstance().sendSkillMode((byte) 6);
							break;
						case 19:
							PacketSender.getInstance().sendSkillUse(19);
							PacketSender.getInstance().sendSkillMode((byte) 9);
							break;
					}

					// Timestamps only advance when the skill was usable, so an unusable skill does
					// not start the 500 gap.
					slot.lastUsedAt = now;
					lastSkillTime = now;
				}
			}

			// For class 1, reaching skill id 2 while slot 5 is filled ends the pass before any
			// auto-skill switch.
			if (Player.current().classId == 1) {
				if (GameState.skills[5] != null && slot.item.id == 2)
					return;
			}

			// Set as auto skill
			if (Player.current().selectedSkill != slot && slot.item.category == 1) {
				PacketSender.getInstance().sendSkillUse(slot.item.id);
				Player.current().selectedSkill = slot;
				return;
			}
		}
	}

	/**
	 * Uses the first item with info id 212, or failing that the first with 211, and sends nothing
	 * when neither is present.
	 */
	public void useHealPotion() {
		Player p = Player.current();
		if (p == null || p.items == null) return;
		
		Item[] items = p.items;
		int len = items.length;
		
		for (int i = 0; i < len; i++) {
			Item item = items[i];
			if (item != null && item.info.id == 212) {
				PacketSender.getInstance().sendItemUse((byte) 0, (byte) 1, (byte) item.slot, (short) -1);
				return;
			}
		}
		
		for (int i = 0; i < len; i++) {
			Item item = items[i];
			if (item != null && item.info.id == 211) {
				PacketSender.getInstance().sendItemUse((byte) 0, (byte) 1, (byte) item.slot, (short) -1);
				return;
			}
		}
	}

	/**
	 * Only for class 1. Sends skill 7 targeting the player, then re-sends the previous auto
	 * skill id. Assumes autoSkill and a skill 7 slot both exist.
	 */
	private void useSkillSeven() {
		if (Player.current().classId == 1) {
			// The current auto skill id is read first so it can be sent again after skill 7.
			byte previousSkillId = Player.current().selectedSkill.item.id;
			SkillRequest req = new SkillRequest();
			req.id = 7;
			SkillInstance slot = Player.current().findSkill(req);

			long now = Clock.now();
			if (now - slot.lastUsedAt >= slot.delay) {
				PacketSender.getInstance().sendSkillUse(req.id);

				ItemList targetList = new ItemList("");
				targetList.addElement(Player.current());
				// The player itself goes in the second target list, with an empty first list.
				PacketSender.getInstance().sendTargetList(new ItemList(), targetList, -1);

				slot.lastUsedAt = now;
				PacketSender.getInstance().sendSkillUse(previousSkillId);
			}
		}
	}
}
