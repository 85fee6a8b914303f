/*
 * Stands in for the database behind the app's PHP backend (login.php, register.php, getpassword.php,
 * search/comdetail.php, search/search.php, member.php): members, posts, orders, evaluations, bookmarks and
 * verification codes, kept in memory. It starts empty; ids come from one increasing counter, so a newer row
 * always has a larger id.
 */
package backend;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

final class Store {

	static class Rec {
		final int id;
		final String addtime = now();

		Rec(int id) {
			this.id = id;
		}
	}

	static final class Member extends Rec {
		String mobile, password;
		String name = "", sex = "", age = "", worktype = "", address = "", huji = "", edu = "", birthday = "", workdate = "";
		String idcardAudit = "0"; // "0" none/pending, "1" passed, "2" not passed
		byte[] idcardPic;

		Member(int id) {
			super(id);
		}
	}

	/** kind 'w' = job post of an employer (发活), 'p' = seek-work post of a worker (求活). */
	static final class Post extends Rec {
		char kind;
		Member owner;
		String worktype, pay, number, content, address, url = "", edittime = addtime;
		boolean deleted;

		Post(int id) {
			super(id);
		}
	}

	/** rob: a worker grabbed a 'w' post; inv: an employer invited a 'p' post. The post owner confirms. */
	static final class Order extends Rec {
		boolean rob;
		Member mid, omid; // initiator, confirming post owner
		Post post;
		int status; // 0 waiting, 1 accepted, 2 refused, 3 cancelled
		boolean evaByWorker, evaByEmployer;
		String edittime = addtime;

		Order(int id) {
			super(id);
		}

		Member worker() {
			return rob ? mid : omid;
		}

		Member employer() {
			return rob ? omid : mid;
		}

		Member other(Member me) {
			return mid == me ? omid : mid;
		}
	}

	static final class Evaluation extends Rec {
		Order order;
		Member from, to;
		boolean byWorker;
		String star, content;

		Evaluation(int id) {
			super(id);
		}
	}

	static final class Collect extends Rec {
		Member mid, omid;

		Collect(int id) {
			super(id);
		}
	}

	final List<Member> members = new ArrayList<>();
	final List<Post> posts = new ArrayList<>();
	final List<Order> orders = new ArrayList<>();
	final List<Evaluation> evaluations = new ArrayList<>();
	final List<Collect> collects = new ArrayList<>();
	/** purpose + ":" + mobile -> code still to be used */
	final Map<String, String> codes = new HashMap<>();
	/** mobile -> last code issued, any purpose */
	final Map<String, String> lastCodes = new HashMap<>();
	private int seq;

	static String now() {
		return LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm"));
	}

	int nextId() {
		return ++seq;
	}

	Member member(String mobile) {
		for (Member m : members)
			if (m.mobile.equals(mobile))
				return m;
		return null;
	}

	Member login(String mobile, String password) {
		Member m = member(mobile);
		return m != null && password != null && m.password.equals(password) ? m : null;
	}

	static <T extends Rec> T byId(List<T> list, String id) {
		for (T t : list)
			if (String.valueOf(t.id).equals(id))
				return t;
		return null;
	}

	/** Rows that match, newest first. */
	static <T extends Rec> List<T> newest(List<T> list, Predicate<T> keep) {
		List<T> out = new ArrayList<>();
		for (int i = list.size() - 1; i >= 0; i--)
			if (keep.test(list.get(i)))
				out.add(list.get(i));
		return out;
	}

	int accepted(Post p) {
		int n = 0;
		for (Order o : orders)
			if (o.post == p && o.status == 1)
				n++;
		return n;
	}

	/** synum: a job post takes grabs until its number of people is accepted, a seek-work post one invitation. */
	boolean open(Post p) {
		if (p.deleted)
			return false;
		if (p.kind == 'p')
			return accepted(p) == 0;
		int places;
		try {
			places = Integer.parseInt(p.number.trim());
		} catch (NumberFormatException e) {
			places = 1;
		}
		return accepted(p) < Math.max(places, 1);
	}

	int stars(Member m, String star) {
		int n = 0;
		for (Evaluation e : evaluations)
			if (e.to == m && star.equals(e.star))
				n++;
		return n;
	}
}
