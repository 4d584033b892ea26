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
			SkillInstance s = (SkillInstance) p.skills
					.elementAt(2);
			long now = Clock.now();
			if (now - owner.lastHealTime < s.delay) {
				return;
			}
			PacketSender.getInstance().sendSkillUse(7);
			owner.sendPetInfo(p);
			owner.lastHealTime = now;
			if (p.selectedSkill != null) {
				PacketSender.getInstance()
						.sendSkillUse(p.selectedSkill.item.id);
			}
		} catch (Exception e) {
			owner.showNotice("Không tìm thấy kỹ năng trị thương!");
			owner.autoHeal = false;
		}
	}
}
