// Stand-in for the Twilio Chat SDK (com.twilio.chat): one page of a list, with the way to the next page.
package com.twilio.chat;

import java.util.ArrayList;
import java.util.List;

public class Paginator<T> {
    private static final int PAGE_SIZE = 50;

    private final List<T> all;
    private final int from;

    Paginator(List<T> all, int from) {
        this.all = all;
        this.from = from;
    }

    public List<T> getItems() {
        return new ArrayList<>(all.subList(from, Math.min(from + PAGE_SIZE, all.size())));
    }

    public boolean hasNextPage() {
        return from + PAGE_SIZE < all.size();
    }

    public void requestNextPage(CallbackListener<Paginator<T>> listener) {
        ChatClient.post(() -> listener.onSuccess(new Paginator<>(all, from + PAGE_SIZE)));
    }
}
