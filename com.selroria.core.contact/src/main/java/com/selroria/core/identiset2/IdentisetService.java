/*
 * Service contract for sending invitations by uid and token, either to single contacts or to
 * collections of them, with an optional audience filter. It also checks sender registration and
 * has a run entry point.
 */
package com.selroria.core.identiset2;

import com.selroria.core.audience.Audience;
import com.selroria.core.model.Contact;

import java.util.Collection;

public interface IdentisetService {
  /**
   * The fully qualified name of this interface.
   */
  String SERVICE_ID = IdentisetService.class.getName();

  boolean isRegistered(String senderUid);

  /**
   * 15 × 1000 = 15000 milliseconds, that is 15 seconds.
   */
  public static final long TIMEOUT_MILLIS = 15 * 1000;

  void sendInvitation(String uid, String invitationToken, Contact contact);

  void sendInvitations(String uid, String invitationToken, Collection contacts);

  void sendInvitationWithFilter(String uid, String invitationToken, Contact contact, Audience audience);

  void sendInvitationsWithFilter(String uid, String invitationToken, Collection contacts, Audience audience);

  void sendInvitationsToAudiences(String uid, String invitationToken, Collection contacts, Collection audiences);

  void sendInvitationsBatch(String uid, String invitationToken, Collection contacts, Collection audiences, boolean withFilters);

  void run();
}
