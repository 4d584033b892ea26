package unnamed;

class HealSkillTask extends TimedTask {

	final PetAutomation owner;

	HealSkillTask(PetAutomation owner, long interval) {
		super(interval);
		this.owner = owner;
	}

	@Override
	protected void execute() {
		if (!owner.autoHeal) {
			return;
		}
		Player p = Player.getLocal();
		if (p == null || p.dead) {
			return;
		}
		try {
			InventoryEntry s = (InventoryEntry) p.skills
					.elementAt(2);
			long now = Clock.now();
			if (now - owner.timeMark < s.cooldown) {
				return;
			}
			PacketSender.getInstance().useSkill(7);
			owner.sendPetInfo(p);
			owner.timeMark = now;
			if (p.selectedSkill != null) {
				PacketSender.getInstance()
						.useSkill((int) p.selectedSkill.template.id);
			}
		} catch (Exception e) {
			owner.showNotice("Không tìm thấy kỹ năng trị thương!");
			owner.autoHeal = false;
		}
	}
}
